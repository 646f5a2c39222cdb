/*
 * Shows the replies of a complaint conversation in a RecyclerView as chat-style cards.
 * onCreateViewHolder inflates one row layout, and ReplyViewHolder looks up that row's views once.
 * onBindViewHolder reads the Reply at the position, places and tints the card by sender, shows or
 * hides the text and image parts, and fills in a reformatted date. The adapter keeps the caller's
 * list itself rather than a copy, so changes to that list appear only after the RecyclerView is
 * notified.
 */
package com.fenbevex.gocoaching.complainmessage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {

    private List<Reply> replies;

    public ReplyAdapter(List<Reply>replies) {

        this.replies = replies;
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void onBindViewHolder(ReplyViewHolder holder, final int position) {

        // Rows are recycled between positions, so every branch below sets both the shown and the
        // hidden state. Otherwise a row reused from another reply would keep that reply's
        // visibility.
        final Reply reply = replies.get(position);

        String sendBy = reply.getSender(), image = reply.getImage(), content = reply.getContent();

        // Messages not sent by the support team are shown on the right side
        if(!sendBy.equals("Support Team")){
            holder.emptyLeft.setVisibility(View.VISIBLE);
            holder.emptyRight.setVisibility(View.GONE);
            holder.card.setCardBackgroundColor(Color.parseColor("#CFE9BA"));
            holder.mainLayout.setGravity(Gravity.RIGHT);
        }else{
            // Support Team replies get the opposite spacer arrangement and a white card.
            holder.emptyLeft.setVisibility(View.GONE);
            holder.emptyRight.setVisibility(View.VISIBLE);
            holder.card.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }

        // An empty content string hides the text view entirely, so an image-only reply takes no
        // space for text.
        if(!content.equals("")){
            holder.contentText.setText(content);
            holder.contentText.setVisibility(View.VISIBLE);
        }else{
            holder.contentText.setVisibility(View.GONE);
        }


        // Only a non-empty image string is decoded. decodeImage can return null, and
        // setImageBitmap(null) clears the image while its container stays visible.
        if(!image.equals("")){
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(decodeImage(image));
        }else{
            holder.image.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.GONE);
        }

        // The raw date is not shown; it goes through formatDate, which gives an empty label when
        // parsing fails.
        holder.dateText.setText(formatDate(reply.getDate()));
    }


    /**
     * Parses the server text with the pattern yyyy-MM-dd HH:mm:ss and reformats it as dd MMM yyyy.
     * The month abbreviation follows the device's default locale. Both formatters are created on
     * each call, and a ParseException turns into an empty string.
     */
    private static String formatDate(String date){
        final SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final SimpleDateFormat mmt = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String strMsgDate="";
        try {
            strMsgDate = mmt.format(f.parse(date));
        } catch (ParseException e) {
            return "";
        }
        return strMsgDate;

    }


    /**
     * Decodes Base64 text into a bitmap. Returns null when the text
     * is not valid Base64. BitmapFactory also returns null when the bytes are not an image.
     */
    private Bitmap decodeImage(String bitmapData){
        try{
            byte[] decodedBytes = Base64.decode(
                    bitmapData
                    , Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }catch(Exception e){
            String error=e.getMessage();

            return null;
        }
    }




    @Override
    public ReplyAdapter.ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_complain_menu, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public int getItemCount() {

        // Reads the size of the shared list at each call, so the count follows the caller's list.
        return this.replies.size();
    }


    /**
     * Caches the row's child views so that binding does not repeat findViewById.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        LinearLayout imageContainer, emptyLeft, emptyRight, mainLayout;
        TextView dateText, titleText, contentText;
        CardView card;

        ReplyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.c_image);
            imageContainer = view.findViewById(R.id.ll_image);
            contentText = view.findViewById(R.id.c_content);
            dateText = view.findViewById(R.id.c_date);
            titleText = view.findViewById(R.id.c_title);
            emptyLeft = view.findViewById(R.id.ll_empty_left);
            emptyRight = view.findViewById(R.id.ll_empty_right);
            card = view.findViewById(R.id.cv_main);
            mainLayout = view.findViewById(R.id.ll_main);

        }
    }

}
