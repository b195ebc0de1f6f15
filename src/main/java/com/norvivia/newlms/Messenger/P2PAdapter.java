/*
 * Builds the rows of the person-to-person chat from a Message list shared with P2PMessenger. Each
 * call inflates a fresh layout: utem when the message's user id matches the sender account,
 * utem_reverse otherwise. It fills name, date, text and posting status, and adds an image preview
 * when the attachment type is IMAGE. Avatar and image taps call back into P2PMessenger.viewImage.
 */
package com.norvivia.newlms.Messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.FileOpen;

import java.util.ArrayList;

public class P2PAdapter extends BaseAdapter {

    ArrayList<Message> answerArrayList;

    P2PMessenger p2PMessenger;
    LayoutInflater inflater;

    public P2PAdapter(P2PMessenger p2PMessenger,
                      ArrayList<Message> answerArrayList) {
        inflater = (LayoutInflater) p2PMessenger
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.answerArrayList = answerArrayList;

        this.p2PMessenger = p2PMessenger;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return answerArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Message; callers that need the data read
        // answerArrayList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final View v;
        boolean isIniated;

        Message m = answerArrayList.get(position);

        // matches treats the sender account id as a regular expression that must match the whole
        // user id; for plain numeric ids this acts as an exact comparison.
        if (m.getUser().getId().matches(p2PMessenger.getSenderAccount().getId())) {
            // convertView is not reused; every call inflates a new row, so no stale state carries
            // over between messages.
            v = inflater.inflate(R.layout.utem, null);
            v.findViewById(R.id.chata).setVisibility(View.VISIBLE);

            isIniated = true;
        } else {

            v = inflater.inflate(R.layout.utem_reverse, null);
            v.findViewById(R.id.chatb).setVisibility(View.VISIBLE);

            isIniated = false;
        }
        // Any exception while binding is swallowed, and the partly filled row is still returned.
        try {


            final TextView senderName = v.findViewById(R.id.senderName);
            TextView posteddate = v.findViewById(R.id.sender_time);
            final AutoLinkTextView comment = v.findViewById(R.id.comment);

            ImageView senderImage = v.findViewById(R.id.senderImage);
            TextView status = v.findViewById(R.id.status);
            ImageView image = v.findViewById(R.id.image);
            image.setVisibility(View.GONE);
            v.findViewById(R.id.audiowrapper).setVisibility(View.GONE);

            comment.setAutoLinkOnClickListener((autoLinkMode, s1) -> new HashTagProcessor(p2PMessenger).process(autoLinkMode, s1));


            // The account's own messages are labelled "Me"; all others show the user's full name.
            senderName.setText(isIniated ? "Me" : m.getUser().getFullName());
            posteddate.setText(p2PMessenger.global.formatDate(m.getDate()));

            comment.setText(P2PMessenger.fromHtml(Global.createNewLine(m.getMessage())));

            if (!m.getUser().getId().equalsIgnoreCase(p2PMessenger.getSenderAccount().getId())) {
                senderName.setText(m.getUser().getFullName());

            }

            status.setText(m.getStatus());
            senderImage.setOnClickListener((v7) -> p2PMessenger.viewImage(m.getUser().getImageUrl()));

            // The status text shows only while the message is still being posted.
            if (m.isPosting()) {
                status.setVisibility(View.VISIBLE);

            } else {
                status.setVisibility(View.GONE);

            }

            boolean isAGroup = m.getIsGroup();

            // The attachment type is compared ignoring case, so "image" and "IMAGE" both get a
            // preview.
            if (m.getAttachmentType().equalsIgnoreCase("IMAGE"))
                setUpImage(m, v);

            if (m.getAttachmentType().equalsIgnoreCase("AUDIO"))
                setUpAudio(m, v);


        } catch (Exception e) {

        }


        return v;
    }

    /**
     * Audio attachments go to playAudio. Any other attachment is opened from its download path,
     * and failures are ignored.
     */
    void openFile(View holder, Attachment attachment) {
        if (attachment.isAudio()) {
            playAudio(holder, attachment);
        } else {
            try {
                FileOpen.openFile(p2PMessenger, attachment.getDownloadPath());
            } catch (Exception ee) {
            }
        }

    }

    void playAudio(View holder, Attachment attachment) {

    }

    /**
     * Once the attachment is uploaded, it loads from the server path through Image.checkHttp and
     * opens full-screen on tap. Before that, the local file is decoded and shown directly, with no
     * tap handler.
     */
    private void setUpImage(Message msg, View v) {
        ImageView image = v.findViewById(R.id.image);
        image.setVisibility(View.VISIBLE);
        if (msg.isAttachmentUploaded()) {
            p2PMessenger.global.loadWebImage(image, Image.checkHttp(msg.getUploadFilePath()), R.drawable.one_direction_blur, p2PMessenger);

            image.setOnClickListener((vb) -> {
                p2PMessenger.viewImage(Image.checkHttp(msg.getUploadFilePath()));
            });

        } else {
            Bitmap myBitmap1 = BitmapFactory.decodeFile(msg.getFileAttachment().getAbsolutePath());

            image.setImageBitmap(myBitmap1);
        }


    }

    private void setUpAudio(Message msg, View v) {


    }


}
