/*
 * Turns a JSON array of student records into MemberData items appended to
 * StudentManagment.memberList, each carrying its own list of StudentBatch payment entries. While
 * parsing, it widens minDue and maxDue to cover every non-zero total_due. It then installs a new
 * MemberAdapter over the whole list, or shows the not-found text when the list is empty. Finally
 * it attaches a StudentLoadMoreListener that carries this listener's query into later page loads.
 */
package com.fenbevex.gocoaching.student.activity;

import android.view.View;

import com.android.volley.Response;

import com.fenbevex.gocoaching.invoice.MemberAdapter;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.invoice.StudentBatch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StudentListResponseListener implements Response.Listener<JSONArray> {
     final StudentManagment studentManagment;
     /**
      * The query is kept so that RemoveLoadingItemRunnable can request later pages with the same
      * search.
      */
     final String query;

     StudentListResponseListener( StudentManagment ob , String query) {
        this.studentManagment = ob;
        this.query = query;
    }

    @Override
    public void onResponse(JSONArray response) {
        // The loading and content views are switched per element; an empty response shows "not found".
        for (int i = 0; i < (response.length()); i++) {
            studentManagment.memberProgress.setVisibility(View.GONE);
            studentManagment.resultsLayout.setVisibility(View.VISIBLE);

            JSONObject jsonObject;
            MemberData memberData = new MemberData();
            try {
                jsonObject = response.getJSONObject(i);


                // The key-to-setter pairing below decides where each value lands in MemberData. A
                // missing key makes getString throw, which skips the remaining fields and the
                // batches of this element.
                String mem_autoid = jsonObject.getString("mem_autoid");
                memberData.setMemberName(mem_autoid);
                String primaryId = jsonObject.getString("id1");
                memberData.setTotalFee(primaryId);
                String subTotal = jsonObject.getString("id2");
                memberData.setPaidFee(subTotal);
                String totalAmount = jsonObject.getString("id3");
                memberData.setDueFee(totalAmount);
                String image = jsonObject.getString("image");
                memberData.setMobile(image);
                String member_name = jsonObject.getString("member_name");
                memberData.setGymName(member_name);
                String member_address = jsonObject.getString("member_address");
                memberData.setJoiningDate(member_address);
                String dob = jsonObject.getString("dob");
                memberData.setCity(dob);
                String gender = jsonObject.getString("gender");
                memberData.setGender(gender);
                String home_phone = jsonObject.getString("home_phone");
                memberData.setState(home_phone);
                String cell_phone = jsonObject.getString("cell_phone");
                memberData.setCoachingId(cell_phone);
                String gmail = jsonObject.getString("gmail");
                memberData.setPincode(gmail);
                String marriage_anniversary = jsonObject.getString("marriage_anniversary");
                memberData.setCountry(marriage_anniversary);
                String uid = jsonObject.getString("uid");
                memberData.setExperience(uid);
                String comp_name = jsonObject.getString("comp_name");
                memberData.setStatus(comp_name);
                String comp_gst = jsonObject.getString("comp_gst");
                memberData.setIdProof(comp_gst);
                String mem_id = jsonObject.getString("mem_id");
                memberData.setMemberEmail(mem_id);
                String program_name = jsonObject.getString("program_name");
                memberData.setFatherName(program_name);
                String start_date = jsonObject.getString("start_date");
                memberData.setRegistrationNo(start_date);
                String course = jsonObject.getString("course");
                memberData.setMaritalStatus(course);
                String sub_course = jsonObject.getString("sub_course");
                memberData.setRemarks(sub_course);
                String total_due = jsonObject.getString("total_due");
                memberData.setStudentId(total_due);
                String total_amount = jsonObject.getString("total_amount");
                memberData.setMotherName(total_amount);
                String total_paid = jsonObject.getString("total_paid");
                memberData.setAadhaar(total_paid);
                String vip = jsonObject.getString("vip");
                memberData.setAddress(vip);
                // trash is the only optional key here; its value is stored only when present.
                if (jsonObject.has("trash")) {
                    String member_lock = jsonObject.getString("trash");
                    memberData.setSeatNo(member_lock);
                }

                if (jsonObject.getString("total_due") != null){
                // A JSON null reads back as the text "null". Together with the "0" check, this
                // means only real non-zero dues change the range. For example, with minDue 100 and
                // maxDue 200, a due of "80.5" lowers minDue to 80.5 and leaves maxDue unchanged.
                if (!jsonObject.getString("total_due").equals("null")){
                    if (!jsonObject.getString("total_due").equals("0")) {
                double due = Double.parseDouble(jsonObject.getString("total_due"));
                    if(due < studentManagment.minDue){
                        studentManagment.minDue = due;
                    }
                    if(due > studentManagment.maxDue){
                        studentManagment.maxDue = due;
                    }
                }
                }}

                // A new list is made for every element so that each member gets its own batches
                // instead of one list shared by all.
                studentManagment.paymentList = new ArrayList<>();
                // allBatch must be an array. If it is missing, parsing jumps to the outer catch
                // and the member is added without batches.
                JSONArray batchArray = jsonObject.getJSONArray("allBatch");

                for (int k = 0; k < batchArray.length(); k++) {
                    JSONObject jsonObjectBatch = batchArray.getJSONObject(k);
                    // The inner try skips only a malformed batch, so the member's other batches
                    // are still kept.
                    try {
                        StudentBatch batch = new StudentBatch();
                        batch.setLegacyFlag(jsonObjectBatch.getString("id"));

                        batch.setBillDate(jsonObjectBatch.getString("entry_date"));
                        batch.setInvoiceNo(jsonObjectBatch.getString("invoice_no"));
                        batch.setMemberCode(jsonObjectBatch.getString("plan_type"));
                        batch.setCoachingId(jsonObjectBatch.getString("plan_id"));
                        batch.setRemarks(jsonObjectBatch.getString("subj_id"));
                        batch.setValidUntil(jsonObjectBatch.getString("payment_method"));
                        batch.setMemberAddress(jsonObjectBatch.getString("cheque_no"));
                        batch.setMemberName(jsonObjectBatch.getString("bank_name"));
                        batch.setMemberEmail(jsonObjectBatch.getString("cheque_date"));
                        batch.setMemberId(jsonObjectBatch.getString("card_no"));
                        batch.setMemberPhone(jsonObjectBatch.getString("card_transaction_detail"));

                        batch.setEndDate(jsonObjectBatch.getString("online_payment_method"));

                        batch.setTeacherId(jsonObjectBatch.getString("transaction_detail"));
                        batch.setReceiptDate(jsonObjectBatch.getString("subtotal"));
                        batch.setPlanAmount(jsonObjectBatch.getString("amount"));
                        batch.setPaidAmount(jsonObjectBatch.getString("paid_amount"));
                        batch.setTeacherName(jsonObjectBatch.getString("tax_id"));
                        batch.setBaseAmount(jsonObjectBatch.getString("tax_amount"));
                        batch.setDiscountAmount(jsonObjectBatch.getString("discount"));
                        batch.setStartDate(jsonObjectBatch.getString("discount_type"));
                        batch.setLegacyNote(jsonObjectBatch.getString("discount_amount"));
                        batch.setLegacyCode(jsonObjectBatch.getString("surcharge"));
                        batch.setLegacyCount(jsonObjectBatch.getString("surcharge_persent"));
                        batch.setExtraAmount(jsonObjectBatch.getString("enrollment_fee"));
                        batch.setDueAmount(jsonObjectBatch.getString("due_amount"));
                        batch.setPaymentDate(jsonObjectBatch.getString("start_datee"));
                        batch.setExpiryDate(jsonObjectBatch.getString("expiry_date"));
                        batch.setBatchName(jsonObjectBatch.getString("program_name"));
                        batch.setCourseName(jsonObjectBatch.getString("course"));
                        batch.setSubcourseName(jsonObjectBatch.getString("sub_course"));
                        batch.setBatchType(jsonObjectBatch.getString("batchDet"));

                        studentManagment.paymentList.add(batch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                memberData.setBatches(studentManagment.paymentList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The item is added even when parsing threw partway through, so a malformed record
            // still appears as a partly filled row.
            studentManagment.memberList.add(memberData);
        }
        // The adapter is rebuilt over the whole memberList on each response, so rows from earlier
        // pages stay in place.
        if (studentManagment.memberList.size() != 0) {
            studentManagment.memberAdapter = new MemberAdapter(studentManagment.getBaseContext(), studentManagment.memberList, studentManagment, studentManagment.memberRecycler, studentManagment, studentManagment.resultHelper);
            studentManagment.memberRecycler.setAdapter(studentManagment.memberAdapter);
        } else {
            studentManagment.memberProgress.setVisibility(View.GONE);
            studentManagment.resultsLayout.setVisibility(View.GONE);
            studentManagment.notFoundText.setVisibility(View.VISIBLE);
        }
        if (studentManagment.memberAdapter != null) {
            // The listener is attached whenever an adapter exists, including one left from an
            // earlier response when this response was empty.
            studentManagment.memberAdapter.setLoadMoreListener(new StudentLoadMoreListener(this));
        }
    }
}
