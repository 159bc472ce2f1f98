/*
 * Builds and runs an Android dialog that either adds a user record or edits an existing one, with
 * spinners for height, weight and birth date and radio buttons for gender. showDialog fills the
 * shared Variable.UserDB, inserts it and records a member serial, while showDialogUpdate only
 * writes the edited values into the UserDB it was given. Both report Cancel or Enter through the
 * static OnDialogClickListener. Spinner item lists are built on first use and cached in static
 * fields for later dialogs. refreshList5 rebuilds the day list from positionY and positionM
 * whenever year or month changes, and the last shown dialog is kept statically so closeAlertDialog
 * can cancel it.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("SpellCheckingInspection")
public class NewUserDialog
{
	/**
	 * Receives the dialog result: Cancel passes an empty name with false, and a finished add or
	 * update passes the name as returned by ApiEncrypt.encryptData with true.
	 */
	public interface OnDialogClickListener
	{
		void onDialogClick(String name, boolean sel);
	}

	/**
	 * Static, so the listener set through any instance is the one every dialog of this class
	 * calls; both click handlers call it with no null check, so it must be set before Cancel or
	 * Enter is pressed.
	 */
	private static OnDialogClickListener onDialogClickListener;

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener)
	{
		NewUserDialog.onDialogClickListener = onDialogClickListener;
	}

	/**
	 * Views of the most recently inflated layout, reassigned by each show method; the click
	 * handlers and radioListener read them after the show method has returned.
	 */
	private EditText nameEdit, barcoceEdit,communityEdit;
	private RadioButton manRadio, womanRadio;
	private Spinner heightEdit,heightEdit2,weightEdit,birthYearEdit,birthMonthEdit,birthDayEdit;
	private CheckBox chStatement;

	/**
	 * Spinner label lists shared by every instance: each is filled once from the Variable ranges
	 * and then reused as is by later dialogs.
	 */
	private static String[] heightList_cm;
	private static ArrayList<String> heightList_feet;
	private static ArrayList<String> heightList_inch;
	private static String[] WeightList_kg;
	private static ArrayList<String> WeightList_lb;
	/**
	 * Ends at the year current when the list was first built, because the list is cached from then
	 * on.
	 */
	private static ArrayList<String> YearList;
	private static String[] MonthList;
	/**
	 * Wraps listDay; refreshList5 changes listDay in place and the year and month listeners then
	 * call notifyDataSetChanged, so this adapter must keep holding that same list object.
	 */
	private ArrayAdapter listAdapterDay;
	private ArrayList<String> listDay, listWeight_in;
	private String[] listWeight_kg;

	private Context context;
	/**
	 * Last dialog shown by either method, cancelled by closeAlertDialog.
	 */
	private static AlertDialog myDialog = null;

	private UserDB userDB;
	public UserDB getUserDB(){
		return userDB;
	}

	/**
	 * Presets are the values to show first; positions are zero-based spinner indexes, found as
	 * value minus the range minimum, so presetH 150 selects index 150 - HEIGHT_RANGE_MIN.
	 */
	private int presetH = 150, presetW = 50;
	private int positionH = 0, positionW = 0;
    private int presetY = 1942, positionY = 0;
    private int presetM = 1, positionM = 0;
    private int presetD = 1, positionD = 0;
	/**
	 * Last day of the chosen month, recomputed on each refreshList5 call.
	 */
	private int BIRD_RANGE_MAX = 30;
	/**
	 * Calendar year and 1-based month rebuilt from positionY and positionM inside refreshList5.
	 */
	private int positionYNum = 0, positionMNum = 0;
	/**
	 * Kilogram weight set by the weight listener in showDialog; dialogClick saves it when Unit is
	 * not 1.
	 */
	private int selectWeight = presetW;
	/**
	 * 1 selects centimetre and kilogram spinners; any other value shows feet and inch height
	 * spinners and pound labels for weight.
	 */
	private int Unit;

	/**
	 * Restores the default presets, which showDialogUpdate overwrites with a stored birth date, so
	 * an add dialog does not start from the last edited user.
	 */
	public void setReset(){
		presetY = 1942;
		presetM = 1;
		presetD = 1;
		presetH = 150;
		presetW = 50;
	}

	/**
	 * Mirrors the statement checkbox in the add dialog; dialogClick ignores Enter while it is
	 * false. It is not reset when a new dialog is shown.
	 */
	private boolean IsAgree = false;

	/**
	 * Update User Data
	 * @param context context activity
	 * @param layoutId R.layout for update user dialog layout
	 * @param User_Data database user data
	 */
	public void showDialogUpdate(Context context,int Unit,int layoutId,UserDB User_Data)
	{
		// Context and unit are kept in fields because dialogUpdateClick uses them after this
		// method returns.
		this.context = context;
		this.Unit = Unit;
		userDB = User_Data;

		// presetD is used by refreshList5 to find the initial day index, so these must be set
		// before the day list is built.
		presetY = Variable.getStringToInt(userDB.User_Birth);
		presetM = Variable.getStringToInt(userDB.User_Birth_Month);
		presetD = Variable.getStringToInt(userDB.User_Birth_Day);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
		dialog.setCancelable(false);// Denied to use the back button to close the screen

		View view = LayoutInflater.from(context).inflate(layoutId,null);

		dialog.setView(view);

		RadioButton manRadioB = view.findViewById(R.id.manRadio);
		RadioButton womanRadioB = view.findViewById(R.id.womanRadio);
		Spinner weightEditB = view.findViewById(R.id.weightEdit);
		EditText nameEditB = view.findViewById(R.id.nameEdit);
		Variable.closeLockEditCopy(nameEditB);
		EditText communityEditB = view.findViewById(R.id.communityEdit);
		EditText barcoceEditB = view.findViewById(R.id.barcoceEdit);
		Spinner birthYearEditB = view.findViewById(R.id.birYEdit);
		Spinner birthMonthEditB = view.findViewById(R.id.birMEdit);
		Spinner birthDayEditB = view.findViewById(R.id.birDEdit);
		CheckBox chStatementB = view.findViewById(R.id.chStatement);
		TextView dialogTitle = view.findViewById(R.id.dialogT);

		// Copied to fields so dialogUpdateClick and radioListener can reach these views later.
		manRadio = manRadioB;
		womanRadio = womanRadioB;
		weightEdit = weightEditB;
		nameEdit = nameEditB;
		communityEdit = communityEditB;
		barcoceEdit = barcoceEditB;
		birthYearEdit = birthYearEditB;
		birthMonthEdit = birthMonthEditB;
		birthDayEdit = birthDayEditB;
		chStatement = chStatementB;

		dialogTitle.setText(R.string.msg_modifyuser);

		// Hidden when editing; dialogUpdateClick does not check IsAgree.
		chStatement.setVisibility(View.GONE);

		// Height is read as centimetres and weight as kilograms; the imperial branch converts
		// height for display.
		int inputHeight = Variable.getStringToInt(User_Data.HEIGHT);
		int inputWeight = Variable.getStringToInt(User_Data.WEIGHT);

		// Metric branch: entries are the integers from each range minimum to its maximum, so index
		// = value - minimum.
		if(Unit ==1) {

			//set spinderH
			final Spinner spinderHeight = view.findViewById(R.id.heightEdit);
			String	item_height="";
			int startHeight =Variable.HEIGHT_RANGE_MIN;
			int stopHeight =Variable.HEIGHT_RANGE_MAX;
			// If the range were 100 to 220 this array would hold 121 entries, "100" to "220", with
			// value i at index i - 100.
			String[] list = new String[stopHeight-startHeight+1];
			if(heightList_cm != null) {
				list = heightList_cm;
			}else{
				for( int i = startHeight; i <= stopHeight; i++)
				{
					item_height = String.valueOf(i);
					list[i-startHeight] = item_height;
				}
					heightList_cm = new String[stopHeight-startHeight+1];
					heightList_cm = list;
			}

			// E.g. a stored 170 cm with a minimum of 100 would select index 70.
			positionH = inputHeight-startHeight;

			ArrayAdapter listAdapterHeight = new ArrayAdapter(context, R.layout.item_spinners, list);

			//set spinder Weight
			final Spinner spinderWeight = view.findViewById(R.id.weightEdit);
			String item_weight = "";
			int startWeight =Variable.WEIGHT_RANGE_MIN;
            int stopWeight=Variable.WEIGHT_RANGE_MAX;
			listWeight_kg = new String[stopWeight-startWeight+1];
			if(WeightList_kg != null){
				listWeight_kg =WeightList_kg;
			}else {
				for(int j = startWeight; j<= stopWeight; j++){
					item_weight = String.valueOf(j);
					listWeight_kg[j-startWeight] = item_weight;
				}
				WeightList_kg  = new String[stopWeight-startWeight+1];
				WeightList_kg = listWeight_kg;
			}

			positionW = inputWeight-startWeight;

			ArrayAdapter listAdapterWeight = new ArrayAdapter(context, R.layout.item_spinners, listWeight_kg);

			spinderHeight.setAdapter(listAdapterHeight);
			spinderHeight.setSelection(positionH);

			spinderWeight.setAdapter(listAdapterWeight);
			spinderWeight.setSelection(positionW);

			heightEdit = spinderHeight;
			// Null because metric has no inch spinner; the Enter handlers read heightEdit2 only
			// when Unit is not 1.
			heightEdit2 = null;

		}else{

			// Splits stored centimetres into whole feet and inches: 170 cm is 66.93 in, giving {5,
			// 6}.
			int[] h_array = MetricToImperial(inputHeight);

			//set spinderH
			Spinner spinderHeight = view.findViewById(R.id.heightEdit);
			Spinner spinderHeight2 = view.findViewById(R.id.heightEdit2);

			int height_feet = h_array[0];
			int height_inch = h_array[1];

			//set spinder Weight
			Spinner spinderWeight = view.findViewById(R.id.weightEdit);

			// Feet index is feet minus one, so 5 ft selects index 4, while the inch index is the
			// inch count itself, so 6 in selects index 6.
			int index_H = height_feet-1;
			int start_Num1 = Variable.HEIGHT_RANGE_MIN_FEET;
			int end_Num1 = Variable.HEIGHT_RANGE_MAX_FEET;
			ArrayList<String> list = new ArrayList<String>();
			if(heightList_feet != null) {
				list = heightList_feet;
			}else{
				for( int num1 = start_Num1; num1 <= end_Num1; num1++)
				{
					list.add(""+num1);
				}
				heightList_feet = list;
			}
			ArrayAdapter listAdapterHeight = new ArrayAdapter(context, R.layout.item_spinners, list);

			int start_Num2 = Variable.HEIGHT_RANGE_MIN_INCH;
			int end_Num2 = Variable.HEIGHT_RANGE_MAX_INCH;
			ArrayList<String> list2 = new ArrayList<String>();
			if(heightList_inch != null) {
				list2 = heightList_inch;
			}else{
				for( int num2 = start_Num2; num2 <= end_Num2; num2++)
				{
					list2.add(""+num2);
				}
				heightList_inch = list2;
			}
			ArrayAdapter listAdapterHeight2 = new ArrayAdapter(context, R.layout.item_spinners, list2);

			// The weight index is taken from Variable.UserDB.WEIGHT minus the kilogram minimum,
			// and Integer.parseInt throws NumberFormatException if that string is not an integer.
			int weightValueIndex = Integer.parseInt(Variable.UserDB.WEIGHT)-Variable.WEIGHT_RANGE_MIN;
			int weightMinNum =Variable.WEIGHT_RANGE_MIN,weightMaxNum =Variable.WEIGHT_RANGE_MAX;
			listWeight_in = new ArrayList<String>();
			if(WeightList_lb != null){
				listWeight_in = WeightList_lb;
			}else {
				for (int i = weightMinNum; i <= weightMaxNum; i++) {
					// One pound label per kilogram step, kg times 2.20462262 truncated: 50 kg
					// shows "110". A spinner position therefore still maps back to kilograms as
					// position + WEIGHT_RANGE_MIN.
					listWeight_in.add(String.valueOf((int) (i * 2.20462262)));
				}
				WeightList_lb = listWeight_in;
			}

			ArrayAdapter listAdapterWeight = new ArrayAdapter(context, R.layout.item_spinners, listWeight_in);

			spinderHeight.setAdapter(listAdapterHeight);
			spinderHeight.setSelection(index_H);

			spinderHeight2.setAdapter(listAdapterHeight2);
			spinderHeight2.setSelection(height_inch);

			spinderWeight.setAdapter(listAdapterWeight);
			spinderWeight.setSelection(weightValueIndex);

			heightEdit = spinderHeight;
			heightEdit2 = spinderHeight2;
		}

		// Set Year
		int startYear =Variable.BIRY_RANGE_MIN;
		// The first four characters of a yyyy-MM-dd string are the current year, used as the last
		// list entry.
		String currentYear = (String)DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).subSequence(0,4);
		int stopYear = Integer.valueOf(currentYear);

		ArrayList<String> listYear = new ArrayList<String>();

		if(YearList != null) {
			listYear = YearList;
		}else{
			for(int y = startYear; y <= stopYear; y++){
                listYear.add(String.valueOf(y));

			}
			YearList = listYear;
		}

        // Index into a year list that starts at BIRY_RANGE_MIN.
        positionY = presetY-Variable.BIRY_RANGE_MIN;

		ArrayAdapter listAdapterYear = new ArrayAdapter(context, R.layout.item_spinners, listYear);
		Spinner spinderYear = birthYearEdit;
		spinderYear.setAdapter(listAdapterYear);
		spinderYear.setSelection(positionY);

		// Set Month
		int startMouth =Variable.BIRM_RANGE_MIN;
		int stopMouth =Variable.BIRM_RANGE_MAX;
		String item_month;
		// Has BIRM_RANGE_MAX slots and month M is stored at index M - 1.
		String[] list3 = new String[stopMouth];

		if(MonthList != null) {
			list3 = MonthList;
		}else{
			for( int M = startMouth; M <= stopMouth; M++)
			{
				item_month = String.valueOf(M);
				list3[M-1] = item_month;
			}
			MonthList = list3;
		}

		// presetM is 1-based, so month 3 selects index 2.
		positionM = presetM-1;

		ArrayAdapter listAdapterMonth = new ArrayAdapter(context, R.layout.item_spinners, list3);
		Spinner spinderMonth = birthMonthEdit;
		spinderMonth.setAdapter(listAdapterMonth);
		spinderMonth.setSelection(positionM);

		// Set Day
		listDay = new ArrayList<String>();
		// Must run before the adapter and setSelection below: it fills listDay and sets positionD
		// from presetD.
		refreshList5();
		listAdapterDay = new ArrayAdapter(context, R.layout.item_spinners, listDay);

		nameEdit.setText(User_Data.getUserName());

		Spinner spinderDay = birthDayEdit;
		spinderDay.setAdapter(listAdapterDay);
		spinderDay.setSelection(positionD);

		// Community text comes from the shared Variable.UserDB, and the community and barcode
		// fields are made non-focusable so they cannot be typed into.
		communityEdit.setText(Variable.UserDB.getUser_Community());
		communityEdit.setFocusable(false);
		barcoceEdit.setFocusable(false);
		communityEdit.setFocusableInTouchMode(false);
		barcoceEdit.setFocusableInTouchMode(false);

		RadioButton manRadio = manRadioB;
		RadioButton womanRadio = womanRadioB;
		// The saved gender checks its button; the Enter handler saves anything but man as women.
		manRadio.setChecked(context.getResources().getString(R.string.msg_man).equals(userDB.User_Gender));
		womanRadio.setChecked(!manRadio.isChecked());
		manRadio.setOnClickListener(radioListener);
		womanRadio.setOnClickListener(radioListener);

		// Changing year or month rebuilds the day list so February and 30-day months get the right
		// number of days.
		spinderYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String goods_Code = birthYearEdit.getSelectedItem().toString();
				// refreshList5 turns this index back into a year by adding BIRY_RANGE_MIN.
				positionY = position;
				//update All
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Shows a long toast when the spinner reports no selection.
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		spinderMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String goods_Code = birthMonthEdit.getSelectedItem().toString();
				positionM = position;

				//update All
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		spinderDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String goods_Code = birthDayEdit.getSelectedItem().toString();
				// refreshList5 sets positionD back to presetD - 1 on each rebuild that includes
				// presetD, but the listeners do not reapply it to the spinner.
				positionD = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		Button btnCancel = view.findViewById(R.id.btnCancel);
		Button btnEnter = view.findViewById(R.id.btnEnter);

		// One handler serves both buttons and branches on the view id.
		btnCancel.setOnClickListener(dialogUpdateClick);
		btnEnter.setOnClickListener(dialogUpdateClick);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		// Kept statically so closeAlertDialog can cancel it; dialogUpdateClick never calls
		// closeAlertDialog, so after an update the dialog stays open until something else closes
		// it.
		myDialog = alertDialog;
	}

	/**
	 * Edit-dialog handler: Enter copies the form into userDB, the object given to
	 * showDialogUpdate, and passes the encrypted name to the listener; nothing here writes to a
	 * database.
	 */
	private View.OnClickListener dialogUpdateClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnCancel) {
				onDialogClickListener.onDialogClick("",false);
			}else if(v.getId() == R.id.btnEnter){

				Variable.GatDate();

				// Any state other than man being checked saves the women string.
				String cGender = manRadio.isChecked() ? context.getResources().getString(R.string.msg_man)
						: context.getResources().getString(R.string.msg_women);

				String cEncodeName ="";
				String cEncodeCommunity="";

				// Name and community are stored as returned by ApiEncrypt.encryptData.
				cEncodeName = ApiEncrypt.encryptData(nameEdit.getText().toString());
				cEncodeCommunity = ApiEncrypt.encryptData(communityEdit.getText().toString());
				userDB.User_Name = cEncodeName;
				userDB.User_Gender = cGender;
				userDB.setUser_Community(cEncodeCommunity);
				userDB.User_Birth = birthYearEdit.getSelectedItem().toString();
				userDB.User_Birth_Month = birthMonthEdit.getSelectedItem().toString();
				userDB.User_Birth_Day = birthDayEdit.getSelectedItem().toString();
				userDB.User_Barcode = barcoceEdit.getText().toString();
				// These Ins and Upd flag strings are the reverse of the ones the add path sets.
				userDB.Ins_Upload = "true";
				userDB.Upd_Upload = "false";
				userDB.Del_Upload = "true";

				// Metric saves the selected labels as they are.
				if(Unit ==1) {
					userDB.HEIGHT = heightEdit.getSelectedItem().toString();
					userDB.WEIGHT = weightEdit.getSelectedItem().toString();
				}else{
					// Imperial turns the feet and inch labels back into rounded centimetres.
					float tmpHeightF = Float.parseFloat(heightEdit.getSelectedItem().toString());
					float tmpHeightI = Float.parseFloat(heightEdit2.getSelectedItem().toString());
					String StandardStr = ImperialToMetric(tmpHeightF,tmpHeightI);
					userDB.HEIGHT =StandardStr;
					// spinner position maps back to the kilogram value
					userDB.WEIGHT = String.valueOf(weightEdit.getSelectedItemPosition() + Variable.WEIGHT_RANGE_MIN);
				}

				onDialogClickListener.onDialogClick(userDB.User_Name,true);
			}
		}
	};


	/**
	 * Add NewUser Function Dialog
	 * @param context
	 * @param layoutId
	 */
	public void showDialog(final Context context,int Unit,int layoutId)
	{
		// setReset runs first so the default birth, height and weight presets are used instead of
		// values left by an earlier update dialog.
		setReset();
		this.context = context;
		this.Unit = Unit;

		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
		dialog.setCancelable(false);// Denied to use the back button to close the screen

		View view = LayoutInflater.from(context).inflate(layoutId,null);

		dialog.setView(view);

		RadioButton manRadioB = view.findViewById(R.id.manRadio);
		RadioButton womanRadioB = view.findViewById(R.id.womanRadio);
		Spinner weightEditB = view.findViewById(R.id.weightEdit);
		EditText nameEditB = view.findViewById(R.id.nameEdit);
		Variable.closeLockEditCopy(nameEditB);
		EditText communityEditB = view.findViewById(R.id.communityEdit);
		EditText barcoceEditB = view.findViewById(R.id.barcoceEdit);
		Spinner birthYearEditB = view.findViewById(R.id.birYEdit);
		Spinner birthMonthEditB = view.findViewById(R.id.birMEdit);
		Spinner birthDayEditB = view.findViewById(R.id.birDEdit);
		CheckBox chStatementB = view.findViewById(R.id.chStatement);

		manRadio = manRadioB;
		womanRadio = womanRadioB;
		weightEdit = weightEditB;
		nameEdit = nameEditB;
		communityEdit = communityEditB;
		barcoceEdit = barcoceEditB;
		birthYearEdit = birthYearEditB;
		birthMonthEdit = birthMonthEditB;
		birthDayEdit = birthDayEditB;
		chStatement = chStatementB;

		// Same metric list and index rules as in showDialogUpdate, but positions come from presetH
		// and presetW.
		if(Unit ==1) {

			//set spinderH
			final Spinner spinderHeight = view.findViewById(R.id.heightEdit);
			String	item_height="";
			int startHeight =Variable.HEIGHT_RANGE_MIN;
			int stopHeight =Variable.HEIGHT_RANGE_MAX;
			String[] list = new String[stopHeight-startHeight+1];
			if(heightList_cm != null){
				list =heightList_cm;
			}else {
				for (int i = startHeight; i <= stopHeight; i++) {
					item_height = String.valueOf(i);
					list[i - startHeight] = item_height;
				}
				heightList_cm = list;
			}

			// With the default presetH of 150, the index is 150 - HEIGHT_RANGE_MIN.
			positionH = presetH -startHeight;

			ArrayAdapter listAdapterHeight = new ArrayAdapter(context, R.layout.item_spinners, list);

			//set spinder Weight
			final Spinner spinderWeight = view.findViewById(R.id.weightEdit);
			String item_weight = "";
			int startWeight =Variable.WEIGHT_RANGE_MIN;
			int stopWeight=Variable.WEIGHT_RANGE_MAX;
			listWeight_kg = new String[stopWeight-startWeight+1];
			if(WeightList_kg != null){
				listWeight_kg =WeightList_kg;
			}else {
				for(int j = startWeight; j<= stopWeight; j++){
					item_weight = String.valueOf(j);
					listWeight_kg[j-startWeight] = item_weight;
				}
				WeightList_kg = listWeight_kg;
			}

			positionW = presetW-startWeight;

			ArrayAdapter listAdapterWeight = new ArrayAdapter(context, R.layout.item_spinners, listWeight_kg);


			spinderHeight.setAdapter(listAdapterHeight);
			spinderHeight.setSelection(positionH);

			spinderWeight.setAdapter(listAdapterWeight);
			spinderWeight.setSelection(positionW);

			heightEdit = spinderHeight;
			heightEdit2 = null;

		}else{

			//set spinderH
			Spinner spinderHeight = view.findViewById(R.id.heightEdit);
			Spinner spinderHeight2 = view.findViewById(R.id.heightEdit2);

			//set spinder Weight
			Spinner spinderWeight = view.findViewById(R.id.weightEdit);

			int start_Num1 = Variable.HEIGHT_RANGE_MIN_FEET;
			int end_Num1 = Variable.HEIGHT_RANGE_MAX_FEET;
			ArrayList<String> list = new ArrayList<String>();
			if(heightList_feet != null) {
				list = heightList_feet;
			}else{
				for( int num1 = start_Num1; num1 <= end_Num1; num1++)
				{
					list.add(""+num1);
				}
				heightList_feet = list;
			}
			ArrayAdapter listAdapterHeight = new ArrayAdapter(context, R.layout.item_spinners, list);

			int start_Num2 = Variable.HEIGHT_RANGE_MIN_INCH;
			int end_Num2 = Variable.HEIGHT_RANGE_MAX_INCH;
			ArrayList<String> list2 = new ArrayList<String>();
			if(heightList_inch != null) {
				list2 = heightList_inch;
			}else{
				for( int num2 = start_Num2; num2 <= end_Num2; num2++)
				{
					list2.add(""+num2);
				}
				heightList_inch = list2;
			}
			ArrayAdapter listAdapterHeight2 = new ArrayAdapter(context, R.layout.item_spinners, list2);

			int weightMinNum =Variable.WEIGHT_RANGE_MIN,weightMaxNum =Variable.WEIGHT_RANGE_MAX;
			listWeight_in = new ArrayList<String>();
			if(WeightList_lb != null){
				listWeight_in = WeightList_lb;
			}else {
				for (int i = weightMinNum; i <= weightMaxNum; i++) {
					listWeight_in.add(String.valueOf((int) (i * 2.20462262)));
				}
				WeightList_lb = listWeight_in;
			}

			ArrayAdapter listAdapterWeight = new ArrayAdapter(context, R.layout.item_spinners, listWeight_in);


			spinderHeight.setAdapter(listAdapterHeight);
			// The imperial add dialog starts from fixed indexes, 3 for feet, 11 for inches and 37
			// for weight, not from the presets.
			spinderHeight.setSelection(3);

			spinderHeight2.setAdapter(listAdapterHeight2);
			spinderHeight2.setSelection(11);

			spinderWeight.setAdapter(listAdapterWeight);
			spinderWeight.setSelection(37);

			heightEdit = spinderHeight;
			heightEdit2 = spinderHeight2;

		}

		//set birthYear
		int startYear =Variable.BIRY_RANGE_MIN;
		String currentYear = (String)DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).subSequence(0,4);
		// The year list, if already cached, keeps the year it was first built with.
		int stopYear = Integer.valueOf(currentYear);

		ArrayList<String> listYear = new ArrayList<String>();
		if(YearList != null) {
			listYear = YearList;
		}else{
			for(int y = startYear; y <= stopYear; y++){
				listYear.add(String.valueOf(y));
			}
			YearList = listYear;
		}

		positionY = presetY-Variable.BIRY_RANGE_MIN;

		ArrayAdapter listAdapterYear = new ArrayAdapter(context, R.layout.item_spinners, listYear);
		Spinner spinderYear = birthYearEdit;
		spinderYear.setAdapter(listAdapterYear);
		spinderYear.setSelection(positionY);

		//set birthMonth
		int startMouth =Variable.BIRM_RANGE_MIN;
		int stopMouth =Variable.BIRM_RANGE_MAX;
		String item_month;
		String[] list3 = new String[stopMouth];
		if(MonthList != null) {
			list3 = MonthList;
		}else{
			for( int M = startMouth; M <= stopMouth; M++)
			{
				item_month = String.valueOf(M);
				list3[M-1] = item_month;
			}
			MonthList = list3;
		}
		positionM = presetM-1;

		ArrayAdapter listAdapterMonth = new ArrayAdapter(context, R.layout.item_spinners, list3);
		Spinner spinderMonth = birthMonthEdit;
		spinderMonth.setAdapter(listAdapterMonth);
		spinderMonth.setSelection(positionM);

		// Set Day
		listDay = new ArrayList<String>();
		// As in showDialogUpdate, this fills listDay and positionD before the adapter and
		// selection use them.
		refreshList5();
		listAdapterDay = new ArrayAdapter(context, R.layout.item_spinners, listDay);

		Spinner spinderDay = birthDayEdit;
		spinderDay.setAdapter(listAdapterDay);
		spinderDay.setSelection(positionD);

		// Community is shown from Variable.UserDB and locked, but dialogClick saves the system
		// community name instead of this text.
		communityEdit.setText(Variable.UserDB.getUser_Community());
		communityEdit.setFocusable(false);
		barcoceEdit.setFocusable(false);
		communityEdit.setFocusableInTouchMode(false);
		barcoceEdit.setFocusableInTouchMode(false);


		RadioButton manRadio = manRadioB;
		RadioButton womanRadio = womanRadioB;
		manRadio.setOnClickListener(radioListener);
		womanRadio.setOnClickListener(radioListener);
		// This listener only reads the item, and nothing is stored from it.
		final Spinner heightEditFinal = view.findViewById(R.id.heightEdit);

		heightEditFinal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String goods_Code = heightEditFinal.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		final Spinner weightEditFinal = view.findViewById(R.id.weightEdit);
		// Stores the kilogram value, position + WEIGHT_RANGE_MIN, whatever the label unit is; e.g.
		// position 0 means WEIGHT_RANGE_MIN kg even when the label shows pounds.
		weightEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				selectWeight = position+Variable.WEIGHT_RANGE_MIN;
				String goods_Code = weightEditFinal.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		spinderYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String goods_Code = birthYearEdit.getSelectedItem().toString();
				positionY = position;
				//update All
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		spinderMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String goods_Code = birthMonthEdit.getSelectedItem().toString();
				positionM = position;
				//update All
				refreshList5();
				listAdapterDay.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		spinderDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String goods_Code = birthDayEdit.getSelectedItem().toString();
				positionD = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(context,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
			}
		});

		// The checkbox drives IsAgree, which gates the Enter button in dialogClick.
		CheckBox statement = chStatement;
		statement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mesg = (((CheckBox) v).isChecked()) ? "Successfully selected":"Un-selected";
				if(mesg.equals("Successfully selected")){
					IsAgree =true;
				}else {
					IsAgree =false;
				}


			}
		});

		Button btnCancel = view.findViewById(R.id.btnCancel);
		Button btnEnter = view.findViewById(R.id.btnEnter);

		btnCancel.setOnClickListener(dialogClick);
		btnEnter.setOnClickListener(dialogClick);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		myDialog = alertDialog;

	}
	/**
	 * Add-dialog handler: Enter validates, fills the shared Variable.UserDB as a new record,
	 * inserts it, sends it to the cloud, records the member serial and notifies the listener.
	 * Cancel and a finished add both fall through to closeAlertDialog; every early return leaves
	 * the dialog open.
	 */
	private View.OnClickListener dialogClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			if(v.getId() == R.id.btnCancel) {
				onDialogClickListener.onDialogClick("",false);
			}else if(v.getId() == R.id.btnEnter){

				// Without agreement, Enter returns with no message and the dialog stays open.
				if(IsAgree ==false){
					return;
				}

				// An empty name only shows a toast and returns before closeAlertDialog, leaving the
				// dialog open.
				if(nameEdit.getText().toString().equals("")){
					Toast.makeText(context,context.getResources().getString(R.string.msg_editname),
							context.getResources().getString(R.string.msg_editname).length()).show();
					return;
				}else{
					// The duplicate check compares the encrypted name; a match shows a toast and
					// returns, so the dialog stays open for another name.
					String checkName = ApiEncrypt.encryptData(nameEdit.getText().toString());
					if(Variable.UserDB.UserNameSameCheck(checkName)){
						Toast.makeText(context,context.getResources().getString(R.string.msg_editname_same),
								context.getResources().getString(R.string.msg_editname_same).length()).show();
						return;
					}

					Variable.GatDate();

					String cGender = manRadio.isChecked() ? context.getResources().getString(R.string.msg_man)
							: context.getResources().getString(R.string.msg_women);

					String cEncodeName ="";
					String cEncodeComunity ="";

					cEncodeName = checkName;
					Variable.UserDB.User_Name = cEncodeName;
					Variable.UserDB.User_Gender = cGender;

					// Community is taken from the current system's community name, not from the
					// text field.
					cEncodeComunity = Variable.NowSystem.community_name;
					Variable.UserDB.setUser_Community(cEncodeComunity);
					Variable.UserDB.User_Barcode = barcoceEdit.getText().toString();
					Variable.UserDB.User_Score = 0;

					String u_code = Variable.UserDB.GetUserID(Variable.UserDB.getUserCommunity());
					Variable.UserDB.User_ID = u_code;

					SerialDB serialDB = new SerialDB(context);
					// Member index is getSerialID for the account plus one, so a serial of 7 gives
					// 8; this same index is written to SerialDB as member_index after the user is
					// inserted.
					int member_idx = serialDB.getSerialID(Variable.NowSystem.account)+1;

					// The member code combines the account and this index through
					// memberIdEncryption.
					Variable.UserDB.Member_Code = memberIdEncryption(Variable.NowSystem.account,
							member_idx);

					Variable.UserDB.User_Birth = birthYearEdit.getSelectedItem().toString();
					Variable.UserDB.User_Birth_Month = birthMonthEdit.getSelectedItem().toString();
					Variable.UserDB.User_Birth_Day = birthDayEdit.getSelectedItem().toString();
					Variable.UserDB.User_Account = Variable.NowSystem.account;
					Variable.UserDB.User_Password = "";

					if(Unit ==1) {
						Variable.UserDB.HEIGHT = heightEdit.getSelectedItem().toString();
						Variable.UserDB.WEIGHT = weightEdit.getSelectedItem().toString();
					}else{
						float tmpHeightF = Float.parseFloat(heightEdit.getSelectedItem().toString());
						float tmpHeightI = Float.parseFloat(heightEdit2.getSelectedItem().toString());
						String StandardStr = ImperialToMetric(tmpHeightF,tmpHeightI);
						Variable.UserDB.HEIGHT =StandardStr;
						// Imperial weight comes from selectWeight, the kilogram value kept by the
						// weight listener, not from the pound label.
						Variable.UserDB.WEIGHT =String.valueOf(selectWeight);
					}
					Variable.UserDB.Ins_Upload = "false";
					Variable.UserDB.Upd_Upload = "true";
					Variable.UserDB.Del_Upload = "true";

					if(Variable.DEBUG_MODE == true){
						Log.d("Ins_Update","RunNewUser: false");
					}

					Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
					// The record is inserted before the cloud send and the serial insert, so every
					// field must be set by this point.
					Variable.UserDB.InsertData();

					Toast.makeText(context, context.getResources().getString(R.string.msg_addusersuccess),
							context.getResources().getString(R.string.msg_addusersuccess).length()).show();

					Variable.saveApiToUserdb = true;
					Variable.SendMemberToCloud(context);

					// Saves the index used above under the current account and API type.
					serialDB.account = Variable.NowSystem.account;
					serialDB.is_test_website = ApiConstant.getNowAPIType();
					serialDB.member_index = member_idx;
					serialDB.InsertData();

					onDialogClickListener.onDialogClick(Variable.UserDB.User_Name,true);
				}
			}

			// Runs after Cancel and after a successful add.
			closeAlertDialog();
		}
	};

	/**
	 * Converts feet and inches to whole centimetres: 5 ft 6 in is 66 in, 167.64 cm, returned as
	 * "168".
	 */
	private String ImperialToMetric(float ft, Float inch) {
		float tranInch = 12*ft+inch;
		float Standard = tranInch*2.54f;
		return ""+Math.round(Standard);
	}


	/**
	 * Returns {feet, inches}, both truncated; e.g. 168 cm is 66.14 in, giving {5, 6}, so a round
	 * trip through ImperialToMetric can change the stored centimetres.
	 */
	private int[] MetricToImperial(int CM) {

		float inches = CM/2.54f;
		int h_feet = (int)(inches/12);
		int h_inch = (int)(inches%12);
		int[] height_array = new int[2];
		height_array[0]= h_feet;
		height_array[1]= h_inch;
		return height_array;
	}

	/**
	 * Checks the clicked button and unchecks the other, so the Enter handlers see exactly one of
	 * the two checked after a click.
	 */
	private View.OnClickListener radioListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				case R.id.manRadio:
					manRadio.setChecked(true);
					womanRadio.setChecked(false);
					break;
				case R.id.womanRadio:
					manRadio.setChecked(false);
					womanRadio.setChecked(true);
					break;
			}
		}
	};


	//user id encryption
	private String memberIdEncryption(String source, int value) {
		// Decrypts the account, appends the decimal index and encrypts the result, so index 8
		// appends "8" to the decrypted account text.
		String encodeSource = ApiEncrypt.decryptData(source);
		String stringValue = String.valueOf(value);
		encodeSource += stringValue;
		encodeSource = ApiEncrypt.encryptData(encodeSource);
		return encodeSource;
	}


	/**
	 * Rebuilds listDay from BIRD_RANGE_MIN to the month's last day: 31 for months 1, 3, 5, 7, 8,
	 * 10 and 12, 28 or 29 for February, 30 otherwise. It also sets positionD to presetD - 1 when
	 * presetD is in the list, so positionY and positionM must be set first.
	 */
	private void refreshList5() {
		// Cleared in place rather than replaced, because listAdapterDay holds this exact list.
		listDay.clear();
		int start =Variable.BIRD_RANGE_MIN;
		positionYNum = positionY+Variable.BIRY_RANGE_MIN;
		positionMNum = positionM+1;
		// Reset to 30 on each call so a shorter or longer month from the last call does not carry
		// over.
		BIRD_RANGE_MAX = 30;

		if((positionMNum == 1) || (positionMNum == 3) || (positionMNum == 5) || (positionMNum == 7) || (positionMNum == 8) || (positionMNum == 10) || (positionMNum == 12)){
			BIRD_RANGE_MAX = 31;
		}else if(positionMNum == 2) {
			// These checks run in order and later ones override earlier ones: 2023 gives 28, 2024
			// gives 29, 1900 passes the first two and is set to 28 by the century rule, and 2000
			// is set to 29 by the 400 rule.
			if (positionYNum % 4 != 0) {
				BIRD_RANGE_MAX = 28;
			}

			if ((positionYNum % 4 == 0) && (positionYNum % 100 != 0)) {
				BIRD_RANGE_MAX = 29;
			}

			if (positionYNum % 100 == 0 && positionYNum % 400 != 0) {
				BIRD_RANGE_MAX = 28;
			}

			if (positionYNum % 400 == 0) {
				BIRD_RANGE_MAX = 29;
			}
		}

		for(int z = start; z <= BIRD_RANGE_MAX; z++) {
			// Day z sits at index z - 1, so with presetD 1 this gives index 0.
			if(z == presetD){
				positionD = z - 1;
			}
			listDay.add(String.valueOf(z));
		}
	}

	/**
	 * Static, so any code can close the current dialog without an instance; it does nothing if no
	 * dialog has been shown.
	 */
	public static void closeAlertDialog()
	{
		if(myDialog != null)
			myDialog.cancel();
	}

}
