/*
 * Binds each Note to a note_list_item row. The name view gets the title, the need view the
 * formatted date, the date view a privacy label, and the circular image the teacher's picture. The
 * adapter keeps the list the activity passes in, so notifyDataSetChanged after the activity edits
 * that list redraws the rows.
 */
package com.norvivia.newlms.NoteManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NoteListAdapter extends MyBaseAdapter {
    ArrayList<Note> notes ;
    ManagedActivity mainActivity;
        public NoteListAdapter(ArrayList<Note> assignments, ManagedActivity mainActivity) {
            super(assignments, mainActivity);
            this.notes=assignments;
            this.mainActivity=mainActivity;
        }

        @Override
        public int getLayout(int position) {
            return R.layout.note_list_item;
        }

    @Override
    public View getView(View v, int position) {
        TextView topic, date, need;
        topic = v.findViewById(R.id.name);
        need = v.findViewById(R.id.need);
        date = v.findViewById(R.id.date);
        CircleImageView profileImage = v.findViewById(R.id.senderImage);
        Note viewedNote = notes.get(position);
        topic.setText(viewedNote.getTitle());
        need.setText(viewedNote.getSubject());
        need.setText(Application.formatDate(viewedNote.getDate()));
        date.setText(viewedNote.getIsPrivate()? "Visible to you only": "Visible to all editors");
        // Loads the teacher image from its URL, with the user drawable as placeholder.
        ManagedActivity.getInstance().global.loadWebImageWithPlaceholder(profileImage, viewedNote.getTeacherImageUrl(), mainActivity, R.drawable.user);
        return v;
    }

}
