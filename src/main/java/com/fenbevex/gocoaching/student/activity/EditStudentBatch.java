/*
 * Edits the batch part of an existing student enrolment and reissues its invoice. onCreate binds
 * views, reads session ids from shared preferences and wires listeners. When the intent carries
 * both "memberData" and "batchData", populateFields fills the form and starts the batch and tax
 * downloads, whose callbacks later select the saved batch and apply the saved taxes. Each edit to
 * the paid amount or discount runs readInputs() then calculateAmounts(), which share the amount
 * fields. Submit runs the same pair, then validateForm(); a valid form reaches submitUpdate(),
 * which posts the fields and, on success, stores the returned invoice in the "mbill" preferences
 * and opens StudentInvoice.
 */
package com.fenbevex.gocoaching.student.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.batchlist.BillItem;
import com.fenbevex.gocoaching.batchlist.SubjectListAdapter;
import com.fenbevex.gocoaching.helper.CustomSearchableSpinner;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice.InvoiceDetail;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.invoice.StudentBatch;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the subject adapter callback onQrRequested to keep the running subject fee total and
 * id lists, and the tax adapter callbacks onSelect and onDeselect to keep the selected tax lists.
 */
public class EditStudentBatch extends AppCompatActivity
		implements SubjectListAdapter.SubjectCheckListener, TaxListAdapter.TaxSelectListener {
	LinearLayout batchTypeLayout;
	LinearLayout subjectOnlyLayout;
	LinearLayout demoLayout;
	LinearLayout feeLayout;
	LinearLayout onlineLayout;
	LinearLayout cardLayout;
	LinearLayout chequeLayout;
	Button submitButton;
	RecyclerView subjectList;
	RecyclerView taxList;
	RadioGroup batchTypeGroup;
	RadioButton subjectOnlyRadio;
	RadioButton fullRadio;
	RadioButton demoRadio;
	EditText enrollFeeField;
	EditText discountField;
	EditText paidAmountField;
	EditText taxAmountField;
	EditText dueAmountField;
	EditText chequeNoField;
	EditText bankNameField;
	EditText cardNoField;
	EditText cardDetailField;
	EditText onlineMethodField;
	EditText onlineDetailField;
	TextView planAmountView;
	TextView startDateView;
	TextView expiryDateView;
	TextView reminderDateView;
	TextView billDateView;
	TextView chequeDateView;
	TextView demoFeeView;
	Spinner paymentSpinner;
	Spinner discountSpinner;
	CustomSearchableSpinner batchSpinner;
	SubjectListAdapter subjectAdapter;
	ArrayAdapter<String> paymentAdapter;
	TaxListAdapter taxAdapter;
	ArrayAdapter<String> discountAdapter;
	ArrayAdapter<String> batchAdapter;
	ProgressDialog progressDialog;
	ArrayList<String> paymentOptions;
	ArrayList<String> discountOptions;
	/**
	 * Subjects of the currently selected batch; replaced with that batch's own list on each
	 * spinner selection and handed to the subject adapter.
	 */
	List<BillItem> subjects = new ArrayList<>();
	/**
	 * Ids the subject adapter receives as already chosen; filled from the saved "~"-separated ids
	 * by loadSubjects() and kept through the first batch selection.
	 */
	List<String> subjectIdList = new ArrayList<>();
	List<TaxItem> taxes;
	ArrayList<String> batchNames;
	ArrayList<String> batchIds;
	List<InvoiceDetail> batches;
	String discountType = "";
	List<String> selectedTaxIds = new ArrayList<>();
	MemberData memberData;
	StudentBatch batchData;
	/**
	 * Static, so its value is shared by every instance of this activity; the edit menu is inflated
	 * only while it is 0.
	 */
	public static int menuInflated = 0;
	String billDate = "";
	String discountText = "";
	String enrollmentFeeText = "0";
	String paidAmountText = "0";
	String planDuration = "";
	String planAmountText = "";
	String selectedBatchId = "";
	String reminderDate = "";
	String loggedUserId = "";
	String memberUid = "";
	String coachingId = "";
	/**
	 * Plan type code: "F_B" with the full radio, "S_O" with subject-only, "D" with demo; sent as
	 * plan_type and checked by validateForm().
	 */
	String planType = "F_B";
	String batchCourseId;
	String batchSubCourseId;
	String chequeNumber = "", bankName = "", chequeDate = "", cardNumber = "", cardDetail = "", onlineMethod = "", onlineDetail = "", paymentMethod = "", startDate = "", expiryDate = "", memberEditId = "";
	/**
	 * False until the first batch selection after loading; that first selection keeps the saved
	 * plan amount and subject checks, later ones replace them.
	 */
	boolean batchInitialized = false;
	String selectedBatchName = "";
	String demoFeeTextValue = "";
	String batchFee = "";
	double discountAmount = 0;
	/**
	 * Running fee total of checked subjects, seeded from the saved plan amount and adjusted by
	 * onQrRequested().
	 */
	int subjectTotal = 0;
	double planAmount = 0, taxAmount = 0, dueAmount = 0, totalAmount = 0;
	/**
	 * Sum of the selected tax percentages, rebuilt by applyTaxes(); 0 means no tax in
	 * calculateAmounts().
	 */
	double taxPercent = 0;
	/**
	 * Comma-terminated selected tax ids, e.g. "3,8,", sent with a "{," prefix as tax_id.
	 */
	String taxIdString = "";
	/**
	 * "~"-prefixed subject ids such as "~3~7"; an empty value makes validateForm() reject a
	 * subject-only plan.
	 */
	String subjectIds = "";
	String subtotalText = "";
	private List<String> taxPercents = new ArrayList<String>();
	private List<String> taxIds = new ArrayList<String>();
	/**
	 * Created with this activity at construction; every request below goes through its get()
	 * queue.
	 */
	final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this, "");
		setContentView(R.layout.a_edit_student_batch);
		// Must run before anything else below, since every listener and setting uses the view
		// fields it assigns.
		bindViews();
		// Session values read here go out with the requests: uid as log_by, muid with every call,
		// gymId as coaching_id.
		SharedPreferences sessionPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
		loggedUserId = sessionPrefs.getString("uid", "");
		memberUid = sessionPrefs.getString("muid", "");
		String userPermission = sessionPrefs.getString("permission", "");
		SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
		coachingId = gymPrefs.getString("gymId", "");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Order matters: calculateAmounts() works from the text values readInputs()
				// copies, and validateForm() checks the dueAmount that calculateAmounts() has just
				// set.
				readInputs();
				calculateAmounts();
				validateForm();
			}
		});
		// Payment detail sections start hidden until the payment spinner selects cheque, card or
		// online payment.
		chequeLayout.setVisibility(View.GONE);
		cardLayout.setVisibility(View.GONE);
		onlineLayout.setVisibility(View.GONE);
		// Starts on the full-batch type, matching the initial planType "F_B"; it is checked before
		// the group listener is attached below, so that listener does not run here.
		fullRadio.setChecked(true);
		taxList.setNestedScrollingEnabled(false);
		LinearLayoutManager taxLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
		taxList.setLayoutManager(taxLayoutManager);
		reminderDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment date = new DatePickerFragment();
				Bundle args = new Bundle();
				// Each date view opens DatePickerFragment with its own "showDialog" value:
				// "duedate" here, then "billdate", "chqdate" and "sday".
				args.putString("showDialog", "duedate");
				date.setArguments(args);
				date.show(getFragmentManager(), "Date Picker");
			}
		});
		// Bill date defaults to today in yyyy-MM-dd; this billDate is a local, and the field of
		// that name is filled from billDateView by readInputs().
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String billDate = sdf.format(date);
		billDateView.setText(billDate);
		billDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment date = new DatePickerFragment();
				Bundle args = new Bundle();
				args.putString("showDialog", "billdate");
				date.setArguments(args);
				date.show(getFragmentManager(), "Date Picker");
			}
		});
		chequeDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment date = new DatePickerFragment();
				Bundle args = new Bundle();
				args.putString("showDialog", "chqdate");
				date.setArguments(args);
				date.show(getFragmentManager(), "Date Picker");
			}
		});
		// startDate defaults to today, but readInputs() later overwrites it with the text of
		// startDateView.
		Date c = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c);
		startDate = formattedDate;
		subjectList.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
		subjectList.setLayoutManager(layoutManager);
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment date = new DatePickerFragment();
				Bundle args = new Bundle();
				args.putString("showDialog", "sday");
				// The start date picker also receives the selected batch name and planDuration,
				// which the batch spinner listener sets from the batch's "demo_days" value.
				args.putString("selectedplan", selectedBatchName);
				args.putString("planduo", planDuration);
				date.setArguments(args);
				date.show(getFragmentManager(), "Date Picker");
			}
		});
		discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes discountOptions as built by setupDiscountSpinner; the
				// placeholder "Discount Type" at position 0 disables the discount field.
				discountType = discountOptions.get(position);
				if (discountType.equalsIgnoreCase("Discount Type")) {
					discountField.setEnabled(false);
				} else {
					discountField.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		discountField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every discount edit re-reads all inputs and recomputes, so the due and tax
				// fields stay current while typing.
				readInputs();
				calculateAmounts();
			}
		});
		paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Each branch shows at most one payment detail section; the placeholder entry
				// matches none and leaves visibility as it was. The cheque date is cleared on
				// every selection.
				paymentMethod = paymentOptions.get(position);
				if (paymentMethod.equalsIgnoreCase("cash")) {
					chequeLayout.setVisibility(View.GONE);
					cardLayout.setVisibility(View.GONE);
					onlineLayout.setVisibility(View.GONE);
				}
				if (paymentMethod.equalsIgnoreCase("cheque")) {
					chequeLayout.setVisibility(View.VISIBLE);
					cardLayout.setVisibility(View.GONE);
					onlineLayout.setVisibility(View.GONE);
				}
				if (paymentMethod.equalsIgnoreCase("card payment")) {
					chequeLayout.setVisibility(View.GONE);
					cardLayout.setVisibility(View.VISIBLE);
					onlineLayout.setVisibility(View.GONE);
				}
				if (paymentMethod.equalsIgnoreCase("online payment")) {
					chequeLayout.setVisibility(View.GONE);
					cardLayout.setVisibility(View.GONE);
					onlineLayout.setVisibility(View.VISIBLE);
				}
				chequeDateView.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the parallel batchNames and batchIds lists filled by
				// loadBatches; the matching InvoiceDetail is then found by id. Its getters read
				// back what loadBatches stored: code holds batch_name, date course_id, time
				// subcourse_id, location batch_fee, description demo_fees and status demo_days.
				selectedBatchName = batchNames.get(position);
				selectedBatchId = batchIds.get(position);

				if (selectedBatchName.equals("Select Batch")) {
					batchTypeLayout.setVisibility(View.GONE);
				} else {
					batchTypeLayout.setVisibility(View.VISIBLE);
				}
				selectedBatchName = batches.get(findBatchIndex(selectedBatchId)).getCode();
				batchCourseId = batches.get(findBatchIndex(selectedBatchId)).getDate();
				batchSubCourseId = batches.get(findBatchIndex(selectedBatchId)).getTime();
				batchFee = batches.get(findBatchIndex(selectedBatchId)).getLocation();
				demoFeeTextValue = batches.get(findBatchIndex(selectedBatchId)).getDescription();
				String deeText = batches.get(findBatchIndex(selectedBatchId)).getDescription();
				planDuration = batches.get(findBatchIndex(selectedBatchId)).getStatus();
				subjects = batches.get(findBatchIndex(selectedBatchId)).getItems();
				// After the first selection the new batch's subjects start unchecked, so the
				// previous batch's checks go.
				if (batchInitialized) {
					subjectTotal = 0;
					subjectIds = "";
					subtotalText = "";
					subjectIdList.clear();
				}
				subjectAdapter = new SubjectListAdapter(EditStudentBatch.this, subjects, EditStudentBatch.this, "addStudent",null, subjectIdList);
				subjectList.setAdapter(subjectAdapter);
				// A demo fee that is empty or "0" hides the demo option; any other value offers
				// it.
				if (deeText.isEmpty() || deeText.equals("0")) {
					demoRadio.setVisibility(View.GONE);
					demoLayout.setVisibility(View.GONE);
					feeLayout.setVisibility(View.VISIBLE);
				} else {
					demoRadio.setVisibility(View.VISIBLE);
					demoLayout.setVisibility(View.VISIBLE);
					feeLayout.setVisibility(View.GONE);
				}
				// The plan type then decides the final layout. Only after the first selection does
				// the batch fee overwrite planAmountView, so an edit loaded from saved data keeps
				// its saved amount until the user picks another batch. The paid amount is editable
				// only for a real batch.
				if (planType.equals("F_B")) {
					demoLayout.setVisibility(View.GONE);
					feeLayout.setVisibility(View.VISIBLE);
					if (!batchInitialized){
						batchInitialized = true;
					}else{
						planAmountView.setText(batchFee);
					}
					if (selectedBatchName.equalsIgnoreCase("Select Batch")) {
						paidAmountField.setEnabled(false);
					} else {
						paidAmountField.setEnabled(true);
					}
				}else if(planType.equals("D")){
					demoFeeView.setText(demoFeeTextValue);
					demoLayout.setVisibility(View.VISIBLE);
					feeLayout.setVisibility(View.GONE);
				}else {
					demoLayout.setVisibility(View.GONE);
					feeLayout.setVisibility(View.VISIBLE);
					if (!batchInitialized){
						batchInitialized = true;
					}else{
						planAmountView.setText(batchFee);
					}
					if(selectedBatchName.equalsIgnoreCase("Select Batch")){
						paidAmountField.setEnabled(false);
					}else{
						paidAmountField.setEnabled(true);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		paidAmountField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				readInputs();
				calculateAmounts();
			}
		});
		// Switching type resets the plan amount: the batch fee for full or subject-only, the demo
		// fee for demo, which calculateAmounts() then uses as the plan amount. Subject-only also
		// reveals the subject section.
		batchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (fullRadio.isChecked()) {
					planType = "F_B";
					feeLayout.setVisibility(View.VISIBLE);
					demoLayout.setVisibility(View.GONE);
					subjectOnlyLayout.setVisibility(View.GONE);
					planAmountView.setText(batchFee);
					demoFeeView.setText("0");
				} else if (subjectOnlyRadio.isChecked()) {
					planType = "S_O";
					feeLayout.setVisibility(View.VISIBLE);
					demoLayout.setVisibility(View.GONE);
					subjectOnlyLayout.setVisibility(View.VISIBLE);
					demoLayout.setVisibility(View.GONE);
					planAmountView.setText(batchFee);
					demoFeeView.setText("0");
				} else if (demoRadio.isChecked()) {
					planType = "D";
					demoLayout.setVisibility(View.VISIBLE);
					feeLayout.setVisibility(View.GONE);
					subjectOnlyLayout.setVisibility(View.GONE);
					planAmountView.setText(demoFeeTextValue);
					demoFeeView.setText(demoFeeTextValue);
				}
			}
		});
		// Edit mode needs both extras; without them the form stays empty with the default title
		// and button text.
		if (getIntent().getSerializableExtra("memberData") != null && getIntent().getSerializableExtra("batchData") != null) {
			memberData = (MemberData) getIntent().getSerializableExtra("memberData");
			batchData = (StudentBatch) getIntent().getSerializableExtra("batchData");
			getSupportActionBar().setTitle("Edit Student");
			submitButton.setText(R.string.update);
			if (memberData != null) {
				populateFields();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the basic-details entry is shown; a click on its action view is routed to
		// onOptionsItemSelected so it behaves like a menu tap.
		if (menuInflated == 0) {
			getMenuInflater().inflate(R.menu.menu_edit_std, menu);
			MenuItem editBasic = menu.findItem(R.id.nav_edit_basic);
			MenuItem editBatch = menu.findItem(R.id.nav_edit_batch);
			editBasic.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onOptionsItemSelected(editBasic);
				}
			});
			editBatch.setVisible(false);
			editBasic.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nav_edit_basic) {
			// Opens EditStudentBasic with the same member data this screen received.
			Intent i = new Intent(this, EditStudentBasic.class);
			i.putExtra("memberData", memberData);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// Back opens StudentManagment in place of the default behaviour, since
		// super.onBackPressed() is not called.
		Intent i = new Intent(this, StudentManagment.class);
		startActivity(i);
	}
	private void validateForm() {
		// Checks run top to bottom and stop at the first failure, which shows a toast and moves
		// focus or opens the spinner; only a form passing every check is submitted. The due checks
		// cast to int, so a due of -0.5 truncates to 0 and passes, while -1.5 becomes -1 and is
		// rejected.
		if (selectedBatchId.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Select Plan", "e");
			batchSpinner.requestFocusFromTouch();
			batchSpinner.performClick();
		}else if (planType.equals("S_O") && subjectIds.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Select at least one subject", "e");
		}else if (planType.equals("D") && startDate.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Select Start Date", "e");
			startDateView.requestFocusFromTouch();
		} else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
			AddStudent.showToast(EditStudentBatch.this, "Select Payment Method", "e");
			paymentSpinner.requestFocusFromTouch();
			paymentSpinner.performClick();
		} else if (paidAmountField.getText().toString().equals("")) {
			AddStudent.showToast(EditStudentBatch.this, "Insert Paid Amount", "e");
			paidAmountField.setError(getString(R.string.insert_paid_amount));
			paidAmountField.requestFocus();
		} else if(paidAmountText.isEmpty()){
			AddStudent.showToast(EditStudentBatch.this, "Insert Paid Amount", "e");
			paidAmountField.setError(getString(R.string.insert_paid_amount));
			paidAmountField.requestFocus();
		} else if (!discountText.isEmpty() && (discountType.equalsIgnoreCase("Amount") || discountType.equalsIgnoreCase("Percent")) && (int) dueAmount < 0) {
			AddStudent.showToast(EditStudentBatch.this, "Paid amount can't be more than plan amount", "e");
			paidAmountField.setError(getString(R.string.toast_paidamt_cant_more_than_plan_amt));
			paidAmountField.requestFocus();
		} else if (discountType.equalsIgnoreCase("Discount Type") && (int) dueAmount < 0) {
			AddStudent.showToast(EditStudentBatch.this, "Paid amount can't be more than plan amount", "e");
			paidAmountField.setError(getString(R.string.toast_paidamt_cant_more_than_plan_amt));
			paidAmountField.requestFocus();
		} else if (discountType.equalsIgnoreCase("Amount") && discountText.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Insert Discount", "e");
			discountField.setError(getString(R.string.insert_discount));
			discountField.requestFocus();
		} else if (discountType.equalsIgnoreCase("Percent") && discountText.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Insert Discount", "e");
			discountField.setError(getString(R.string.insert_discount));
			discountField.requestFocus();
		} else if (planAmountText.isEmpty()) {
			AddStudent.showToast(EditStudentBatch.this, "Enter Amount", "e");
			planAmountView.setError(getString(R.string.toast_insert_amount));
			planAmountView.requestFocus();
		} else if (!discountText.isEmpty() && discountType.equalsIgnoreCase("Amount") && Double.parseDouble(discountText) > Double.parseDouble(planAmountText)) {
			AddStudent.showToast(EditStudentBatch.this, "Discount can't be more than plan amount", "e");
			discountField.setError(getString(R.string.toast_discount_cant_be_more_than_plan_amount));
			discountField.requestFocus();
		} else if (!discountText.isEmpty() && discountType.equalsIgnoreCase("Percent") && Double.parseDouble(discountText) > Double.parseDouble("100")) {
			AddStudent.showToast(EditStudentBatch.this, "Discount percentage can't be more than 100", "e");
			discountField.setError(getString(R.string.toast_discount_percentage_cant_be_more_than_100));
			discountField.requestFocus();
		} else if (!discountText.isEmpty() && discountType.equalsIgnoreCase("Discount Type")) {
			AddStudent.showToast(EditStudentBatch.this, "Select Discount Type", "e");
			discountSpinner.requestFocusFromTouch();
			discountSpinner.performClick();
		} else {
			submitUpdate();
		}
	}
	// Recomputes discount, tax and due amounts from the values last read by readInputs()
	private void calculateAmounts() {
		// An empty discountType covers the time before the discount spinner has reported a
		// selection; that case and the placeholder apply no discount. Nothing is recomputed while
		// the plan amount is empty, and the fields then show the previous values.
		if (discountType.equalsIgnoreCase("Discount Type") || discountType.equalsIgnoreCase("")) {
			if (!planAmountText.equals("")) {
				planAmount = Double.parseDouble(planAmountText);
				totalAmount = Double.parseDouble(planAmountText) + Double.parseDouble(enrollmentFeeText);
				if (paidAmountText.equals("")) {
					// An empty paid amount counts as 0 and is written back to paidAmountText, so
					// submitUpdate() sends "0".
					paidAmountText = "0";
				}
				if (taxPercent == 0) {
					taxAmount = 0;
					dueAmount = totalAmount - (Double.parseDouble(paidAmountText));
				} else {
					taxAmount = (taxPercent * totalAmount / 100);
					dueAmount = totalAmount + taxAmount - (Double.parseDouble(paidAmountText));
				}
			}
		} else if (discountType.equalsIgnoreCase("Percent")) {
			if (!planAmountText.equals("")) {
				if (!planAmountText.equals("") && !discountText.equals("")) {
					// Percent example: plan 1000, discount 10, enrollment 200 and tax 18 give
					// discount 100, total 1100, tax 198, and with paid 500 a due of 798. Tax is
					// taken on the total after discount, enrollment fee included.
					discountAmount = (Double.parseDouble(planAmountText) * Double.parseDouble(discountText) / 100);
				} else {
					discountAmount = 0;
				}
				planAmount = Double.parseDouble(planAmountText);
				totalAmount = Double.parseDouble(planAmountText) + Double.parseDouble(enrollmentFeeText) - discountAmount;
				if (paidAmountText.equals("")) {
					paidAmountText = "0";
				}
				if (taxPercent == 0) {
					taxAmount = 0;
					dueAmount = totalAmount - (Double.parseDouble(paidAmountText));
				} else {
					taxAmount = (taxPercent * totalAmount / 100);
					dueAmount = totalAmount + taxAmount - (Double.parseDouble(paidAmountText));
				}
			}
		} else {
			// An amount discount subtracts the typed value directly: plan 1000, discount 150,
			// enrollment 0, no tax and paid 0 give total 850 and due 850. A discount type other
			// than the three known ones leaves every amount unchanged.
			if (discountType.equalsIgnoreCase("Amount") && !planAmountText.equals("")) {
				if (!planAmountText.equals("") && !discountText.equals("")) {
					discountAmount = Double.parseDouble(discountText);
				} else {
					discountAmount = 0;
				}
				planAmount = Double.parseDouble(planAmountText);
				totalAmount = Double.parseDouble(planAmountText) + Double.parseDouble(enrollmentFeeText) - discountAmount;
				if (paidAmountText.equals("")) {
					paidAmountText = "0";
				}
				if (taxPercent == 0) {
					taxAmount = 0;
					dueAmount = totalAmount - (Double.parseDouble(paidAmountText));
				} else {
					taxAmount = (taxPercent * totalAmount / 100);
					dueAmount = totalAmount + taxAmount - (Double.parseDouble(paidAmountText));
				}
			}
		}

		// Shown values are truncated, not rounded: a due of 797.6 displays as 797, and
		// submitUpdate() sends the same truncation.
		dueAmountField.setText(String.valueOf((int) dueAmount));
		taxAmountField.setText(String.valueOf((int) taxAmount));
	}
	private void bindViews() {
		// Assigns every view field from the layout set just before in onCreate.
		batchSpinner = findViewById(R.id.sp_batch);
		batchTypeLayout = findViewById(R.id.ll_batch_type);
		subjectList = findViewById(R.id.rv_batch_subject);
		demoRadio = findViewById(R.id.rb_demo);
		demoLayout = findViewById(R.id.ll_batch_demo);
		feeLayout = findViewById(R.id.ll_batch_fee);
		batchTypeGroup = findViewById(R.id.rg_batch_type);
		fullRadio = findViewById(R.id.rb_full);
		enrollFeeField = findViewById(R.id.et_enrollFee);
		subjectOnlyRadio = findViewById(R.id.rb_subject_only);
		planAmountView = findViewById(R.id.et_uAmount);
		demoFeeView = findViewById(R.id.et_demo_fee);
		startDateView = findViewById(R.id.tv_ustartdate);
		taxAmountField = findViewById(R.id.et_taxAmt);
		billDateView = findViewById(R.id.tv_billdate);
		expiryDateView = findViewById(R.id.tv_uExpiryDate);
		subjectOnlyLayout = findViewById(R.id.ll_subject_only);
		paymentSpinner = findViewById(R.id.sp_upaymentType);
		chequeLayout = findViewById(R.id.llpayment_cheque);
		chequeNoField = findViewById(R.id.et_payChequeno);
		bankNameField = findViewById(R.id.et_payCBankname);
		chequeDateView = findViewById(R.id.tv_chequeDate);
		cardLayout = findViewById(R.id.llpayment_card);
		cardNoField = findViewById(R.id.et_paycardno);
		cardDetailField = findViewById(R.id.et_paycardTDetail);
		onlineLayout = findViewById(R.id.llpayment_online);
		onlineMethodField = findViewById(R.id.et_paypmethod);
		onlineDetailField = findViewById(R.id.et_payonlineTDetail);
		paidAmountField = findViewById(R.id.et_uPaidAmount);
		discountSpinner = findViewById(R.id.sp_udiscType);
		discountField = findViewById(R.id.et_discountgiven);
		taxList = findViewById(R.id.rv_mtax);
		dueAmountField = findViewById(R.id.et_dueAmt);
		reminderDateView = findViewById(R.id.tv_dueDateReminder);
		submitButton = findViewById(R.id.btn_submit);
	}
	// Rebuilds the total tax percentage and the comma-separated tax id list, then refreshes the amounts
	private void applyTaxes(List<String> percentages, List<String> ids, String method) {
		// The total is rebuilt from the whole list on each call, so after a removal it equals the
		// sum of what remains: ["5","12"] gives 17.
		taxPercent = 0;
		taxIdString = "";
		for (String taxPercent : percentages) {
			double taxValue = Double.parseDouble(taxPercent);
			if (method.equals("add")) {
				this.taxPercent += taxValue;
			} else if (method.equals("remove")) {
				if (percentages.size() == 0) {
					this.taxPercent = 0;
				} else {
					this.taxPercent += taxValue;
				}
			}
		}
		// The new taxPercent has to be set before recomputing, since calculateAmounts() reads it.
		readInputs();
		calculateAmounts();
		// Each id is followed by a comma: ids ["3","8"] give "3,8,"; an empty list leaves "".
		for (String id : ids) {
			if (method.equals("add")) {
				taxIdString += (id + ",");
			} else if (method.equals("remove")) {
				if (ids.size() == 0) {
					taxIdString = "";
				}
				taxIdString += (id + ",");
			}
		}
	}
	private void loadSubjects(String selectedIds) {
		// Splitting "~3~7" on "~" yields "", "3" and "7", all appended to subjectIdList; the list
		// is then handed to a fresh adapter over the current subjects.
		String[] ids = selectedIds.split("~");
		subjectIdList.addAll(Arrays.asList(ids));
		subjectAdapter = new SubjectListAdapter(EditStudentBatch.this, subjects, EditStudentBatch.this, "addStudent",null, subjectIdList);
		subjectList.setAdapter(subjectAdapter);
	}
	private void readInputs() {
		// Copies every form value into its field so calculateAmounts(), validateForm() and the
		// POST parameters all work from one snapshot. Amount texts pass through
		// AddStudent.typedAmount(); enrollmentFeeText is only trimmed, and calculateAmounts()
		// parses it as a number.
		startDate = startDateView.getText().toString();
		expiryDate = expiryDateView.getText().toString();
		planAmountText = AddStudent.typedAmount(planAmountView.getText().toString());
		paidAmountText = AddStudent.typedAmount(paidAmountField.getText().toString());
		discountText = AddStudent.typedAmount(discountField.getText().toString().trim());
		reminderDate = reminderDateView.getText().toString().trim();
		billDate = billDateView.getText().toString().trim();
		chequeNumber = chequeNoField.getText().toString().trim();
		bankName = bankNameField.getText().toString().trim();
		chequeDate = chequeDateView.getText().toString().trim();
		cardNumber = cardNoField.getText().toString().trim();
		cardDetail = cardDetailField.getText().toString().trim();
		onlineMethod = onlineMethodField.getText().toString().trim();
		onlineDetail = onlineDetailField.getText().toString().trim();
		enrollmentFeeText = enrollFeeField.getText().toString().trim();
	}
	private void populateFields() {
		// Fills the form from batchData and memberData, each value read from the getter it is
		// mapped to below, and starts the two downloads; the batch and tax callbacks finish the
		// setup later.
		subtotalText = batchData.getReceiptDate();
		String paidAmount = batchData.getPaidAmount();
		String batchId = batchData.getCoachingId();
		memberEditId = memberData.getMemberName();
		// loadBatches receives the saved batch id so its response can select that batch.
		loadBatches(batchId);
		// A missing paid amount, including the text "null", leaves the field empty.
		if (paidAmount != null && !paidAmount.equals("") && !paidAmount.equalsIgnoreCase("null")){
			paidAmountField.setText(paidAmount);
		}else{
			paidAmountField.setText("");
		}
		billDateView.setText(batchData.getBillDate());
		subjectIds = batchData.getRemarks();
		// The saved "~"-separated subject ids become the initial checks.
		loadSubjects(subjectIds);
		startDateView.setText(batchData.getPaymentDate());
		expiryDateView.setText(batchData.getBatchId());
		planType = batchData.getMemberCode();
		// Any plan type other than "F_B" or "S_O" is treated as demo.
		if(planType.equals("F_B")){
			planType = "F_B";
			feeLayout.setVisibility(View.VISIBLE);
			demoLayout.setVisibility(View.GONE);
			subjectOnlyLayout.setVisibility(View.GONE);
			demoFeeView.setText("0");
			fullRadio.setChecked(true);
		}else if(planType.equals("S_O")){
			planType = "S_O";
			feeLayout.setVisibility(View.VISIBLE);
			demoLayout.setVisibility(View.GONE);
			subjectOnlyLayout.setVisibility(View.VISIBLE);
			demoLayout.setVisibility(View.GONE);
			demoFeeView.setText("0");
			subjectOnlyRadio.setChecked(true);
		}else{
			planType = "D";
			demoLayout.setVisibility(View.VISIBLE);
			feeLayout.setVisibility(View.GONE);
			subjectOnlyLayout.setVisibility(View.GONE);
			demoRadio.setChecked(true);
			demoFeeView.setText(batchData.getPlanAmount());
			subjectTotal = 0;
		}
		// The saved discount type gets an upper-case first letter so it matches a spinner entry,
		// e.g. "percent" becomes "Percent"; an empty value keeps the placeholder. submitUpdate()
		// sends it back in lower case.
		if (!batchData.getStartDate().equals("")){
			String discountType = batchData.getStartDate();
			discountType = discountType.substring(0, 1).toUpperCase() + discountType.substring(1);
			setupDiscountSpinner(discountType);
		}else{
			setupDiscountSpinner("");
		}
		String discountAmount = batchData.getDiscountAmount();
		String enrollFee = batchData.getExtraAmount();
		if (!enrollFee.equals("")){
			enrollFeeField.setText(enrollFee);
		}else{
			enrollFeeField.setHint("NA");
		}
		discountField.setText(discountAmount);
		setupPaymentSpinner(batchData.getValidUntil());
		// Reset so the first batch selection from the pending download keeps the saved amount and
		// subject checks instead of loading the batch fee.
		batchInitialized = false;
		String planAmountValue = batchData.getPlanAmount();
		// For a demo the plan amount copies the demo fee; otherwise the saved amount seeds
		// subjectTotal so later subject toggles adjust it: saved 1000 plus a checked subject of
		// 300 shows 1300. That value must be a whole number for Integer.parseInt.
		if(planType.equalsIgnoreCase("D")){
			subjectTotal = 0;
			planAmountView.setText(demoFeeView.getText().toString());
		}else{

			subjectTotal = Integer.parseInt(planAmountValue);
			planAmountView.setText(planAmountValue);
		}
		String chequeNo = batchData.getMemberAddress();
		String bank = batchData.getMemberName();
		String chequeDate = batchData.getMemberEmail();
		String cardNo = batchData.getMemberId();
		String cardDetail = batchData.getMemberPhone();
		String onlineMethod = batchData.getEndDate();
		String onlineDetail = batchData.getTeacherId();
		chequeNoField.setText(chequeNo);
		bankNameField.setText(bank);
		chequeDateView.setText(chequeDate);
		cardNoField.setText(cardNo);
		cardDetailField.setText(cardDetail);
		onlineMethodField.setText(onlineMethod);
		onlineDetailField.setText(onlineDetail);
		// Taxes come last; their callback runs applyTaxes(), which recomputes the amounts from the
		// form filled above.
		loadTaxes(batchData.getTeacherName());
	}
	private void loadBatches(final String batchId) {
		// The lists are rebuilt on every call; batchNames, batchIds and batches are filled
		// together, one entry per batch, so a spinner position indexes all three.
		batchNames = new ArrayList<>();
		batchIds = new ArrayList<>();
		batches = new ArrayList<>();
		Map<String, String> params = new HashMap<>();
		params.put("muid", memberUid);
		params.put("coaching_id", coachingId);
		params.put("type", "view");
		JsonArrayRequest request = new JsonArrayRequest("https://www.tutorapp.example/api_v1/batch.php", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The "Select Batch" placeholder with an empty id is added only when no saved
				// batch id was given.
				if (batchId.equals("")){
					batchNames.add("Select Batch");
					batchIds.add("");
					subjects.add(new BillItem("","","",""));
					batches.add(new InvoiceDetail("","","","","","","",subjects));
				}
				String selectedBatch = null;
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject obj = response.getJSONObject(i);
						InvoiceDetail batchItem = new InvoiceDetail();
						// Remembers the name of the saved batch so it can be selected after the
						// adapter is set.
						if (batchId.equals(obj.getString("id"))) {
							selectedBatch = obj.getString("batch_name");
						}

						batchItem.setTitle(obj.getString("id"));
						batchItem.setCode(obj.getString("batch_name"));
						batchItem.setDate(obj.getString("course_id"));
						batchItem.setTime(obj.getString("subcourse_id"));
						batchItem.setLocation(obj.getString("batch_fee"));
						batchItem.setDescription(obj.getString("demo_fees"));
						batchItem.setStatus(obj.getString("demo_days"));
						batchNames.add(obj.getString("batch_name"));
						batchIds.add(obj.getString("id"));
						// Each batch gets a new subject list; a "subDet" value of "null" leaves it
						// empty, and a subject missing a field is logged and left out.
						subjects = new ArrayList<>();
						if (!obj.getString("subDet").equalsIgnoreCase("null")){
							JSONArray sub = obj.getJSONArray("subDet");
							for (int j = 0; j < sub.length(); j++) {
								JSONObject sobj = sub.getJSONObject(j);
								try {
									subjects.add(new BillItem(sobj.getString("id"),sobj.getString("subj_name"),sobj.getString("subj_duration"),sobj.getString("subj_fee")));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						batchItem.setItems(subjects);
						batches.add(batchItem);
					} catch (JSONException e) {
						// A batch item that fails to parse is logged and the loop moves on to the
						// next one.
						e.printStackTrace();
					}
				}
				batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
				batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				batchSpinner.setAdapter(batchAdapter);
				// The saved batch is found by name with getPosition, so the first entry of that
				// name is chosen; selecting it fires the spinner listener, which fills the batch
				// fields.
				if (selectedBatch != null){
					int index = batchAdapter.getPosition(selectedBatch);
					batchSpinner.setSelection(index);
				}else{
					int index = batchAdapter.getPosition("Select Batch");
					batchSpinner.setSelection(index);
				}
				batchSpinner.setEnabled(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a failed request only the placeholder is offered.
				batchNames.add("Select Batch");
				batchIds.add("");
				subjects.add(new BillItem("","","",""));
				batches.add(new InvoiceDetail("","","","","","","",subjects));
				batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
				batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				batchSpinner.setAdapter(batchAdapter);
				batchSpinner.setEnabled(true);
			}
		}, params);
		requestQueue.get().add(request);
	}
	private void setupDiscountSpinner(String val) {
		// Position 0 is the placeholder. The match is case-insensitive, and on a match the value
		// is capitalised to the entry's form before getPosition looks it up; an empty or unknown
		// value leaves position 0.
		discountOptions = new ArrayList<>();
		discountOptions.add("Discount Type");
		discountOptions.add("Percent");
		discountOptions.add("Amount");
		discountAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountOptions);
		discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		discountSpinner.setAdapter(discountAdapter);
		for (int i = 0; i < discountOptions.size(); i++) {
			if (val.equalsIgnoreCase(discountOptions.get(i))) {
				val = val.substring(0, 1).toUpperCase() + val.substring(1);
				int spinnerPosition = discountAdapter.getPosition(val);
				discountSpinner.setSelection(spinnerPosition);
			}
		}
	}
	private void loadTaxes(String selected) {
		// Saved ids arrive like "{,3,8,", the form submitUpdate() sends; stripping "{," and
		// splitting on commas gives "3" and "8", as String.split drops trailing empty strings.
		selected = selected.replace("{,", "");
		String[] selectTaxStrings = selected.split(",");
		for (int i = 0; i < selectTaxStrings.length; i++) {
			selectedTaxIds.add(selectTaxStrings[i]);
		}
		taxes = new ArrayList<>();
		Map<String, String> params = new HashMap<>();
		params.put("muid", memberUid);
		params.put("coaching_id", coachingId);
		JsonArrayRequest request = new JsonArrayRequest("https://www.tutorapp.example/api_v1/view_tax.php", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// A tax whose JSON lacks a field is still added, with whatever was set before the
				// failure.
				for (int i = 0; i < response.length(); i++) {
					TaxItem taxItem = new TaxItem();
					try {
						JSONObject obj = response.getJSONObject(i);
						taxItem.setId(obj.getString("id"));
						taxItem.setName(obj.getString("tax"));
						taxItem.setPercentage(obj.getString("percentage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					taxes.add(taxItem);
				}
				// Each downloaded tax whose id was saved contributes its percentage and id; these
				// lists then drive applyTaxes() and are handed to the adapter.
				for(int i=0;i<taxes.size();i++){
					for (int j=0; j<selectedTaxIds.size(); j++) {
						if (selectedTaxIds.get(j).equals(taxes.get(i).getId())){
							taxPercents.add(taxes.get(i).getPercentage());
							taxIds.add(taxes.get(i).getId());
						}
					}
				}
				applyTaxes(taxPercents,taxIds,"add");
				taxAdapter = new TaxListAdapter(EditStudentBatch.this, taxes, "addmember", EditStudentBatch.this, taxIds);
				taxList.setAdapter(taxAdapter);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the saved selection is not matched, so applyTaxes() runs with
				// whatever the lists already hold, normally nothing, giving tax 0.
				applyTaxes(taxPercents,taxIds,"add");
			}
		}, params);
		requestQueue.get().add(request);
	}
	private void setupPaymentSpinner(String val) {
		// Unlike the discount spinner, the saved method must match an entry exactly, case
		// included; "cash" matches nothing and the placeholder stays selected.
		paymentOptions = new ArrayList<>();
		paymentOptions.add("Select Your Payment Method");
		paymentOptions.add("Cash");
		paymentOptions.add("Cheque");
		paymentOptions.add("Card Payment");
		paymentOptions.add("Online Payment");
		paymentAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentOptions);
		paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentSpinner.setAdapter(paymentAdapter);
		for (int i = 0; i < paymentOptions.size(); i++) {
			if (val.equals(paymentOptions.get(i))) {
				int spinnerPosition = paymentAdapter.getPosition(val);
				paymentSpinner.setSelection(spinnerPosition);
			}
		}
	}
	private void submitUpdate() {
		// The progress dialog is dismissed on every outcome: success, server error, parse failure
		// and network failure.
		progressDialog = new ProgressDialog(EditStudentBatch.this);
		progressDialog.setTitle(getString(R.string.please_wait));
		progressDialog.show();
		Request<String> mStringRequest = new StringRequest(Request.Method.POST, "https://www.tutorapp.example/api_v1/update_member.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				JSONObject json = new JsonHolder(response).parseJson();
				try {
					// The server reports success with the string "false" in "error"; every invoice
					// field it returns is stored in the "mbill" preferences before StudentInvoice
					// opens and this activity finishes. A missing field throws JSONException and
					// shows the failure toast instead.
					if (json.getString("error").equals("false")) {
						SharedPreferences billPrefs = getSharedPreferences("mbill", MODE_PRIVATE);
						SharedPreferences.Editor billEditor = billPrefs.edit();
						billEditor.putString("m_addmember", "yes");
						billEditor.putString("m_invoice_no", json.getString("invoice_no"));
						billEditor.putString("m_member_name", json.getString("member_name"));
						billEditor.putString("m_member_address", json.getString("member_address"));
						billEditor.putString("m_cell_phone", json.getString("cell_phone"));
						billEditor.putString("m_gmail", json.getString("gmail"));
						billEditor.putString("m_date", json.getString("date"));
						billEditor.putString("m_member_id", json.getString("mem_id"));
						billEditor.putString("m_program_name", json.getString("program_name"));
						billEditor.putString("m_start_date", json.getString("start_date"));
						billEditor.putString("m_expiry_date", json.getString("expiry_date"));
						billEditor.putString("m_surcharge", json.getString("surcharge"));
						billEditor.putString("m_enrollment_fee", json.getString("enrollment_fee"));
						billEditor.putString("m_discount_amount", json.getString("discount_amount"));
						billEditor.putString("m_taxable_amount", json.getString("taxable_amount"));
						billEditor.putString("m_tax_amount", json.getString("tax_amount"));
						billEditor.putString("m_final_amount_debit", json.getString("final_amount_debit"));
						billEditor.putString("m_final_amount_credit", json.getString("final_amount_credit"));
						billEditor.putString("m_due_amount", json.getString("due_amount"));
						billEditor.putString("m_course", json.getString("course"));
						billEditor.putString("m_sub_course", json.getString("sub_course"));
						billEditor.putString("m_comp_name", json.getString("comp_name"));
						billEditor.putString("m_comp_gst", json.getString("comp_gst"));
						billEditor.putString("m_org_name", json.getString("org_name"));
						billEditor.putString("m_org_logo", json.getString("org_logo"));
						billEditor.putString("m_gst_no", json.getString("gst_no"));
						billEditor.putString("m_address", json.getString("address"));
						billEditor.putString("m_address2", json.getString("address2"));
						billEditor.putString("m_city", json.getString("city"));
						billEditor.putString("m_state", json.getString("state"));
						billEditor.putString("m_email", json.getString("email"));
						billEditor.putString("m_phone", json.getString("phone"));
						billEditor.putString("m_website", json.getString("website"));
						billEditor.putString("m_amount", json.getString("amount"));
						billEditor.putString("m_tax_id", json.getString("tax_id"));
						billEditor.apply();
						String msg = json.getString("msg");
						AddStudent.showToast(EditStudentBatch.this, msg, "s");
						Intent i = new Intent(getBaseContext(), StudentInvoice.class);
						startActivity(i);
						finish();
					} else {
						// On a reported error the server message appears in a non-cancellable
						// dialog whose OK only closes it; the form stays open for correction.
						String msg = json.getString("msg");

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditStudentBatch.this);
						dialogBuilder.setCancelable(false);
						dialogBuilder.setMessage(msg);
						dialogBuilder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						AlertDialog alertDialog = dialogBuilder.create();
						alertDialog.show();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
					AddStudent.showToast(EditStudentBatch.this, "Update failed, please try again", "e");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				AddStudent.showToast(EditStudentBatch.this, "Update failed, please try again", "e");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Parameters are built when Volley sends the request, so they carry the values
				// readInputs() and calculateAmounts() set during the submit click; amounts are
				// truncated to whole numbers.
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("edittype", "invoice");
				postParams.put("edit", memberEditId);
				postParams.put("date", billDate);
				// Both the current and the new member id come from the same memberData value, and
				// "edit" carries memberEditId set in populateFields.
				postParams.put("mem_id", memberData.getMemberEmail());
				postParams.put("newmemid", memberData.getMemberEmail());
				postParams.put("plan_type", planType);
				postParams.put("subj_id", subjectIds);
				postParams.put("cheque_no", chequeNumber);
				postParams.put("bank_name", bankName);
				postParams.put("cheque_date", chequeDate);
				postParams.put("card_no", cardNumber);
				postParams.put("card_transaction_detail",cardDetail);
				postParams.put("online_payment_method", onlineMethod);
				postParams.put("transaction_detail", onlineDetail);
				postParams.put("plan_id", selectedBatchId);
				postParams.put("start_date", startDate);
				postParams.put("expiry_date", expiryDate);
				postParams.put("payment_method", paymentMethod);
				postParams.put("surcharge", "");
				postParams.put("surcharge_persent", "");
				postParams.put("type", "Credit");
				postParams.put("details", "");
				postParams.put("reminder_date", reminderDate);
				// The "{," prefix here is the one loadTaxes() strips when reading saved taxes
				// back.
				postParams.put("tax_id", "{," + taxIdString);
				postParams.put("enrollment_fee", enrollmentFeeText);
				postParams.put("paid_amount", paidAmountText);
				postParams.put("amount", String.valueOf((int) planAmount));
				postParams.put("subtotal", subtotalText);
				postParams.put("tax_amount", String.valueOf((int) taxAmount));
				postParams.put("due_amount", String.valueOf((int) dueAmount));
				postParams.put("muid", memberUid);
				postParams.put("log_by", loggedUserId);
				postParams.put("coaching_id", coachingId);
				// With the placeholder type all three discount fields are sent empty; otherwise
				// the type goes in lower case, e.g. "percent".
				if (discountType.equalsIgnoreCase("Discount Type")) {
					postParams.put("discount_type", "");
					postParams.put("discount", "");
					postParams.put("discount_amount", "");
				} else {
					postParams.put("discount_type", discountType.toLowerCase());
					postParams.put("discount", discountText);
					postParams.put("discount_amount", String.valueOf((int) discountAmount));
				}
				return postParams;
			}
		};
		// retry() rethrows the error, so a failed attempt goes straight to the error listener
		// without retrying; each attempt may take up to 50000 ms.
		mStringRequest.setRetryPolicy(new RetryPolicy() {
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}

			@Override
			public int getCurrentTimeout() {
				return 50000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 50000;
			}
		});
		requestQueue.get().add(mStringRequest);
	}
	@Override
	public void onQrRequested(String id, String selected, String name, String amount, BatchItem item) {
		// "1" marks a checked subject and anything else an uncheck; the fee is added or subtracted
		// and the total shown as the plan amount: 1000 with a 300 subject checked shows 1300, and
		// unchecking it shows 1000 again. amount must parse as an int.
		if (selected.equals("1")){
			subjectTotal = subjectTotal + Integer.parseInt(amount);
		}else{
			subjectTotal = subjectTotal - Integer.parseInt(amount);
		}
		planAmountView.setText(subjectTotal+"");
		if (selected.equals("1")) {
			// subjectIds and subtotalText are parallel "~"-prefixed lists of ids and fees, e.g.
			// "~3~7" alongside "~500~300".
			// An id is matched whole, so "~12" does not count as id 1.
			if (!AddStudent.hasSubject(subjectIds, id)) {
				subjectIds = subjectIds + "~" + id;
				subtotalText = subtotalText + "~" + amount;
			}
		} else {
			if (AddStudent.hasSubject(subjectIds, id)) {
				String[] lists = AddStudent.withoutSubject(subjectIds, subtotalText, id);
				subjectIds = lists[0];
				subtotalText = lists[1];
			}
		}
	}
	@Override
	public void onSelect(String taxPercent, String taxId) {
		// Appends the chosen tax and rebuilds the totals from the full lists.
		this.taxPercents.add(taxPercent);
		this.taxIds.add(taxId);
		applyTaxes(this.taxPercents, this.taxIds, "add");
	}
	public int findBatchIndex(String planId) {
		// Linear search on the title, which loadBatches sets to the batch id; returns -1 when no
		// batch has that id.
		for (int i = 0; i < batches.size(); i++) {
			if (planId.equals(batches.get(i).getTitle())) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onDeselect(String taxPercent, String taxId) {
		// List.remove(Object) drops the first equal entry, so with two taxes both at "5" one "5"
		// goes; the rebuilt sum is the same whichever is removed.
		this.taxPercents.remove(taxPercent);
		this.taxIds.remove(taxId);
		applyTaxes(this.taxPercents, this.taxIds, "remove");
	}
}
