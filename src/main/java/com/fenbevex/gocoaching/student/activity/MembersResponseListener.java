/*
 * Handles the reply to the first page request made by loadMembers, turning each JSON object into a
 * MemberData with its list of StudentBatch entries. Members are appended to reminder.members,
 * which loadMembers has just emptied, and a new MemberAdapter is built on that list and set on the
 * RecyclerView. The filter values captured when the request was made are kept, so
 * MemberLoadMoreListener and RemoveLoadingItemTask request later pages under that filter even if
 * the activity's fields change afterwards.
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

class MembersResponseListener implements Response.Listener<JSONArray> {
    final DueAmountReminder reminder;
    /**
     * Filter values from the loadMembers call that created this listener: date for one day,
     * fromDate and toDate for a range, empty when unused.
     */
    final String date;
    final String fromDate;
    final String toDate;

    MembersResponseListener(DueAmountReminder reminder, String date, String fromDate, String toDate) {
        this.reminder = reminder;
        this.date = date;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // Progress is hidden inside the loop, so an empty reply leaves it to the else branch
            // below.
            reminder.mainProgress.setVisibility(View.GONE);
            reminder.memberList.setVisibility(View.VISIBLE);
            MemberData member = new MemberData();
            // A member whose fields fail part-way is still added, holding only the fields set
            // before the failure.
            try {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                member.setMemberName(jsonObject.getString("mem_autoid"));
                member.setTotalFee(jsonObject.getString("id1"));
                member.setPaidFee(jsonObject.getString("id2"));
                member.setDueFee(jsonObject.getString("id3"));
                member.setMobile(jsonObject.getString("image"));
                member.setGymName(jsonObject.getString("member_name"));
                member.setJoiningDate(jsonObject.getString("member_address"));
                member.setCity(jsonObject.getString("dob"));

                member.setGender(jsonObject.getString("gender"));
                member.setState(jsonObject.getString("home_phone"));
                member.setCoachingId(jsonObject.getString("cell_phone"));
                member.setPincode(jsonObject.getString("gmail"));
                member.setCountry(jsonObject.getString("marriage_anniversary"));
                member.setExperience(jsonObject.getString("uid"));
                member.setStatus(jsonObject.getString("comp_name"));
                member.setIdProof(jsonObject.getString("comp_gst"));
                member.setMemberEmail(jsonObject.getString("mem_id"));
                member.setFatherName(jsonObject.getString("program_name"));
                member.setRegistrationNo(jsonObject.getString("start_date"));
                member.setMaritalStatus(jsonObject.getString("course"));
                member.setRemarks(jsonObject.getString("sub_course"));
                member.setStudentId(jsonObject.getString("total_due"));
                member.setMotherName(jsonObject.getString("total_amount"));
                member.setAadhaar(jsonObject.getString("total_paid"));
                member.setAddress(jsonObject.getString("vip"));
                member.setSeatNo(jsonObject.getString("trash"));

                // A new list is created for each member so members do not share batches;
                // afterwards reminder.batches refers to the last member's list.
                reminder.batches = new ArrayList<>();

                JSONArray allBatches = jsonObject.getJSONArray("allBatch");
                for (int j = 0; j < allBatches.length(); j++) {
                    JSONObject batch = allBatches.getJSONObject(j);
                    // A batch that fails to parse is skipped, and its member keeps the others.
                    try {
                        StudentBatch studentBatch = new StudentBatch();
                        studentBatch.setLegacyFlag(batch.getString("id"));
                        studentBatch.setBillDate(batch.getString("entry_date"));
                        studentBatch.setInvoiceNo(batch.getString("invoice_no"));
                        studentBatch.setMemberCode(batch.getString("plan_type"));
                        studentBatch.setCoachingId(batch.getString("plan_id"));
                        studentBatch.setRemarks(batch.getString("subj_id"));
                        studentBatch.setValidUntil(batch.getString("payment_method"));
                        studentBatch.setMemberAddress(batch.getString("cheque_no"));
                        studentBatch.setMemberName(batch.getString("bank_name"));
                        studentBatch.setMemberEmail(batch.getString("cheque_date"));
                        studentBatch.setMemberId(batch.getString("card_no"));
                        studentBatch.setMemberPhone(batch.getString("card_transaction_detail"));
                        studentBatch.setEndDate(batch.getString("online_payment_method"));
                        studentBatch.setTeacherId(batch.getString("transaction_detail"));
                        studentBatch.setReceiptDate(batch.getString("subtotal"));
                        studentBatch.setPlanAmount(batch.getString("amount"));
                        studentBatch.setPaidAmount(batch.getString("paid_amount"));
                        studentBatch.setTeacherName(batch.getString("tax_id"));
                        studentBatch.setBaseAmount(batch.getString("tax_amount"));
                        studentBatch.setDiscountAmount(batch.getString("discount"));
                        studentBatch.setStartDate(batch.getString("discount_type"));
                        studentBatch.setLegacyNote(batch.getString("discount_amount"));
                        studentBatch.setLegacyCode(batch.getString("surcharge"));
                        studentBatch.setLegacyCount(batch.getString("surcharge_persent"));
                        studentBatch.setExtraAmount(batch.getString("enrollment_fee"));
                        studentBatch.setDueAmount(batch.getString("due_amount"));
                        studentBatch.setPaymentDate(batch.getString("start_datee"));
                        studentBatch.setExpiryDate(batch.getString("expiry_date"));
                        studentBatch.setBatchName(batch.getString("program_name"));
                        studentBatch.setCourseName(batch.getString("course"));
                        studentBatch.setSubcourseName(batch.getString("sub_course"));
                        studentBatch.setBatchType(batch.getString("batchDet"));
                        reminder.batches.add(studentBatch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                member.setBatches(reminder.batches);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            reminder.members.add(member);
        }
        // A fresh adapter is built on each load rather than refreshing the old one, because
        // loadMembers replaced the list object.
        if (reminder.members.size() != 0) {
            reminder.memberAdapter = new MemberAdapter(reminder, reminder.members, reminder, reminder.memberList, reminder, reminder.imageHelper);
            reminder.memberList.setAdapter(reminder.memberAdapter);
        } else {
            reminder.mainProgress.setVisibility(View.GONE);
            reminder.notFoundText.setVisibility(View.VISIBLE);
        }
        // No adapter exists yet when the very first load returns nothing
        if (reminder.memberAdapter != null) {
            // The load-more listener gets this object so later pages reuse its captured filter.
            reminder.memberAdapter.setLoadMoreListener(new MemberLoadMoreListener(this));
        }
    }


}
