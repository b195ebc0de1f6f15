/*
 * Reuses the note editor as an answer box: it loads the text from the "data" extra and hides the
 * edit-title item. On save it returns the typed text as "result" with RESULT_OK and closes.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.norvivia.newlms.NoteManager.NewNoteActivity;
import com.norvivia.newlms.R;

public class AssignmentProviderActivity extends NewNoteActivity {

    @Override
    public void loadActivity() {
        setTitle("Type Answer Here");
        mEditText.setText(getIntent().getStringExtra("data"));
    }

    @Override
    public void loadStrings() {
        setTitle("Type Answer Here");
        mEditText.setText(getIntent().getStringExtra("data"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Must run after the parent inflates its menu, or the item lookup finds nothing.
        menu.findItem(R.id.edititle).setVisible(false);
        return true;
    }

    @Override
    public void saveNote() {
        Intent intent = new Intent();
        intent.putExtra("result", mEditText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
