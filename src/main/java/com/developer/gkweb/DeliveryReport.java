/*
 * Lets the user pick a from date and a to date, then opens ReportDetail with those dates and the
 * credentials received in the launching Intent. Both date fields start at today's date. Each
 * calendar button opens a managed date dialog, and the single shared listener writes the picked
 * date into whichever field cur names. Dates are written as month/day/year with a trailing space.
 * The field text is sent as typed, so manual edits reach ReportDetail unchanged.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

public class DeliveryReport extends Activity {


    ImageButton ImgFromButton,ImgToButton;
    EditText tvfromDate,tvtoDate;
    Button btnGetReport;
    private String username, password;
    /**
     * Tells the shared date listener which field to fill: DATE_DIALOG_ID means the from field, and
     * any other value means the to field. Each button sets it before showing its dialog.
     */
    int cur = 0;

    /**
     * Holds today's date or the last picked date; new dialogs open at this date. Month is
     * zero-based, as in Calendar.
     */
    private int year;
    private int month;
    private int day;
    String fromDate, toDate;

    static final int DATE_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID2 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_report);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        tvfromDate = (EditText) findViewById(R.id.edtfromDate);
        tvtoDate = (EditText) findViewById(R.id.editToDate);
        btnGetReport=(Button)findViewById(R.id.btngetreport);
        btnGetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both fields are read at click time, so edits made after picking a date are
                // included.
                fromDate = tvfromDate.getText().toString();
                toDate = tvtoDate.getText().toString();
                Intent toReport = new Intent(
                        getApplicationContext(),
                        ReportDetail.class);
                toReport.putExtra("username", username);
                toReport.putExtra("password", password);
                toReport.putExtra("fromdate", fromDate);
                toReport.putExtra("todate", toDate);
                startActivity(toReport);
            }
        });
        setCurrentDateOnView();
        addListenerOnButton();
    }

    // add a listener to the Change the Date Button
    private void addListenerOnButton() {

        ImgFromButton = (ImageButton) findViewById(R.id.imageButton1);
        ImgToButton = (ImageButton) findViewById(R.id.imageButton2);


        ImgFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur = DATE_DIALOG_ID;
                // showDialog calls onCreateDialog only the first time for each id and reuses that
                // dialog afterwards. A picker therefore opens at the date held when it was first
                // created, or at its own last selection.
                showDialog(DATE_DIALOG_ID);
            }
        });

        ImgToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur = DATE_DIALOG_ID2;
                showDialog(DATE_DIALOG_ID2);
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // date picker opens at the stored date
                System.out.println("onCreateDialog  : " + id);
                cur = DATE_DIALOG_ID;
                return new DatePickerDialog(this, datePickerListener, year, month,
                        day);

            case DATE_DIALOG_ID2:
                cur = DATE_DIALOG_ID2;
                System.out.println("onCreateDialog2  : " + id);
                return new DatePickerDialog(this, datePickerListener, year, month,
                        day);

        }
        // Any other id gets no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Picking in either dialog updates the shared year, month and day, so a dialog created
            // later opens at that date.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

             // month + 1 turns the zero-based month into 1 to 12; for example, selectedMonth 0
             // with day 5 gives "1/5/" followed by the year and a space.
             if (cur == DATE_DIALOG_ID) {
                tvfromDate.setText(new StringBuilder().append(month + 1).append("/").
                        append(day).append("/").append(year).append(" "));

            } else {
                tvtoDate.setText(new StringBuilder().append(month + 1).append("/")
                        .append(day).append("/").append(year).append(" "));

            }

        }
    };

    // display current date both on the text view and the Date Picker when the application starts.
    private void setCurrentDateOnView() {

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        tvfromDate.setText(new StringBuilder().append(month + 1).append("/")
                .append(day).append("/").append(year).append(" "));

        // Copies the from text so both fields start with the same date.
        tvtoDate.setText(tvfromDate.getText().toString());

    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu handling of its own; it defers to the default.
		return super.onOptionsItemSelected(item);
	}

		

}
