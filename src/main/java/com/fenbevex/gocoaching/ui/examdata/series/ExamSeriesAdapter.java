/*
 * Lists the exams of one series, and decides from the series type and each exam's flags how a row
 * looks and which screen a tap opens. For daily and weekly series, a row is tinted once attempted
 * and opens the exam only if it has not been attempted. For any other type, a row shows marks once
 * graded, and a tap opens either the exam or its result depending on whether it was submitted.
 * formatDate and formatTime turn the stored date and time strings into the text of the schedule
 * line.
 */
package com.fenbevex.gocoaching.ui.examdata.series;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.student.exam.activity.RExam;
import com.fenbevex.gocoaching.student.exam.activity.VExam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamSeriesAdapter extends RecyclerView.Adapter<ExamSeriesAdapter.ExamSeriesViewHolder> {

    List<Exam> exams;
    Context context;
    /**
     * Compared case-insensitively with daily and weekly; any other value, including empty, takes
     * the graded-exam path.
     */
    String examType = "";

    public ExamSeriesAdapter(Context context, List<Exam> exams, String type) {
        this.context = context;
        this.exams = exams;
        this.examType = type;
    }

    /**
     * Turns a yyyy-MM-dd string into day, short month name and year. An empty string gives an
     * empty string, and so does text that fails to parse, after the stack trace is printed.
     */
    public String formatDate(String date){

        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd MMM yyyy";
        // The formats are built on each call and use the default locale, so the month name follows
        // the device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date newDate = null;
        String str = "";

        if(!date.equals("")) {
            try {
                newDate = inputFormat.parse(date);
                str = outputFormat.format(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return str;

    }

    /**
     * Turns a 24-hour HH:mm:ss string into 12-hour time with a marker; in an English locale,
     * 14:30:00 becomes 02:30 PM. Empty or unparsable input gives an empty string.
     */
    public String formatTime(String time){

        String inputPattern = "HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date newDate = null;
        String str = "";

        if(!time.equals("")) {
            try {
                newDate = inputFormat.parse(time);
                str = outputFormat.format(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return str;

    }

    @Override
    public void onBindViewHolder(ExamSeriesViewHolder holder, int position) {
        final Exam exam = exams.get(position);
        holder.titleText.setText(exam.getExamName());
        holder.descriptionText.setText(exam.getDescription());

        if(exam.getScheduled().equalsIgnoreCase("1")) {
            holder.scheduledText.setVisibility(View.VISIBLE);
            // Time comes before date, giving a line such as 02:30 PM followed by the formatted
            // date.
            holder.scheduledText.setText(formatTime(exam.getStartTime())+" "+formatDate(exam.getStartDate()));
        }else {
            holder.scheduledText.setVisibility(View.GONE);
        }


        // Each branch sets visibility and background for every case because holders are reused and
        // would otherwise keep the previous exam's look.
        if(examType.equalsIgnoreCase("daily") || examType.equalsIgnoreCase("weekly")) {
            holder.nextIcon.setVisibility(View.VISIBLE);
            holder.marksLayout.setVisibility(View.GONE);

            if(exam.getAttempted().equalsIgnoreCase("1")) {
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.card_label_color));
            }else {
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        }else {
            // With marks present, a score of 18 out of 25 shows as 18/25.
            if( exam.getObtainedMarks() == null ||  exam.getObtainedMarks().isEmpty()) {
                holder.nextIcon.setVisibility(View.VISIBLE);
                holder.marksLayout.setVisibility(View.GONE);
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }else {
                holder.nextIcon.setVisibility(View.GONE);
                holder.marksLayout.setVisibility(View.VISIBLE);

                holder.marksText.setText(exam.getObtainedMarks()+"/"+exam.getTotalMarks());
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.b_color_6));
            }
        }



        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time from the same fields, so the outcome matches what
                // the row showed when bound.
                if(examType.equalsIgnoreCase("daily") || examType.equalsIgnoreCase("weekly")) {
                    if(exam.getAttempted().equalsIgnoreCase("1")) {
                        Toast.makeText(context, "You have already attempted this exam.", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(context, VExam.class);
                        // The whole Exam goes as a Serializable extra under examdata.
                        intent.putExtra("examdata", exam);
                        // Needed when context is not an Activity, since starting an activity from
                        // such a context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }else {
                    // Any of these four values counts as not yet submitted, so the exam opens to
                    // be taken; only a real submission time leads to the result screen.
                    if(exam.getSubmittedAt() == null ||  exam.getSubmittedAt().equalsIgnoreCase("null") || exam.getSubmittedAt().isEmpty() || exam.getSubmittedAt().equalsIgnoreCase("0000-00-00 00:00:00")) {
                        Intent intent = new Intent(context, VExam.class);
                        intent.putExtra("examdata", exam);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        // The result screen gets separate string extras rather than the Exam,
                        // including the result schedule, date and time.
                        Intent intent = new Intent(context, RExam.class);
                        intent.putExtra("cId", exam.getCourseId());
                        intent.putExtra("eId", exam.getEnrollmentId());
                        intent.putExtra("examId", exam.getExamId());
                        intent.putExtra("examName", exam.getExamName());

                        intent.putExtra("resultShed", exam.getResultSchedule());
                        intent.putExtra("resultTime", exam.getResultTime());
                        intent.putExtra("resultDate", exam.getResultDate());

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            }
        });

    }

    @Override
    public ExamSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_exam_series, parent, false);
        return new ExamSeriesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }


    public class ExamSeriesViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descriptionText;
        LinearLayout mainLayout;
        TextView scheduledText;
        ImageView nextIcon;
        LinearLayout marksLayout;
        TextView marksText;

        public ExamSeriesViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            descriptionText = itemView.findViewById(R.id.tv_description);
            marksText = itemView.findViewById(R.id.tv_marks);
            mainLayout = itemView.findViewById(R.id.llmain);
            nextIcon = itemView.findViewById(R.id.iv_next);
            marksLayout = itemView.findViewById(R.id.ll_marks);
            scheduledText = itemView.findViewById(R.id.tv_sheduled);
        }
    }
}
