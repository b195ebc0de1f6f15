/*
 * Portal home screen. It shows the current school's name and, once getSchoolSettings calls back,
 * the user's role line and a grid of entries built by SchoolPortalMenuGenerator. Tapping the
 * school name fetches the connected schools and lists them in a bottom sheet. Picking one makes it
 * the current school, and the shown field keeps the current pick from being reloaded. The options
 * menu scans a QR code or searches for a user, then opens that user's ID card.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public class SchoolPortalHomeFragment extends BaseFragment {
    // the id of the school whose name the portal's line shows
    private String shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUpView(View view) {
        // The school name is filled in at once. The role and grid wait for the settings.
        setUpView();
        // The role line and the grid are built once the current school's settings (its staff
        // roles) are loaded, as the portal's side list is.
        new ActionUtil(managedActivity).getSchoolSettings(o -> {
            // The settings must be stored in the school singleton before getRoleAsString reads the
            // role on the next line.
            managedActivity.getCurrentSchoolSingleton().updateSettings(String.valueOf(o));
            ((TextView) root.findViewById(R.id.role)).setText(managedActivity.getCurrentSchoolSingleton().getRoleAsString());
            setUpRecycler();
        }, false);
    }

    void setUpView() {
        LinearLayout schools = root.findViewById(R.id.schoollist);
        TextView currentSchool = root.findViewById(R.id.currentSchool);

        currentSchool.setText(ManagedActivity.myCurrentSchool.getName());
        // Seeded with the current school so that picking it in the sheet is a no-op.
        shown = ManagedActivity.myCurrentSchool.getId();
        schools.setOnClickListener(x -> {
            new ActionUtil(managedActivity).getSchoolList(objects -> {
                // The list is read back from the saved schools once getSchoolList calls back. The
                // callback's own objects argument is not used.
                ManagedActivity.schools = new ActionUtil(managedActivity).getSavedSchools();
                ArrayList<DynamicMenuButton> schoolsMap = new ArrayList<>();

                for (School school : ManagedActivity.schools) {
                    // Each button's action captures its own school.
                    schoolsMap.add(new DynamicMenuButton(school.getName(), () -> {
                        // Tapping the school that is shown does nothing, so it is not reloaded.
                        if (school.getId().equalsIgnoreCase(shown))
                            return;
                        // Ids are compared ignoring case, so "AB1" and "ab1" count as the same
                        // school.
                        shown = school.getId();
                        managedActivity.setCurrentSchool(school);
                        // A fresh fetch happens only when the school has no settings. On its
                        // callback the activity refreshes on the UI thread. The name update and
                        // loadCurrentSchool below run without waiting for it.
                        if (school.hasNoSettings())
                            new ActionUtil(managedActivity).getSchoolSettings(result -> {
                                    managedActivity.runOnUiThread(() -> managedActivity.refreshActivity());
                                    }, true, true);

                        currentSchool.setText(school.getName());
                        managedActivity.loadCurrentSchool();
                    }));
                }
                managedActivity.showBottomSheet("Connected Schools", schoolsMap, R.drawable.bank);
            }, true, false);
        });
    }

    void setUpRecycler() {
        RecyclerView recyclerView = root.findViewById(R.id.recycler);

        SchoolPortalMenuGenerator generator = new SchoolPortalMenuGenerator(managedActivity);

        ArrayList<Entry> entries = generator.getEntries();

        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, entries) {
            @Override
            public int getLayout() {
                return R.layout.school_portal_item;
            }

            @Override
            public boolean isFiltered(Object o, String queryText) {
                return false;
            }

            @Override
            public void getView(int position, Object obj, View view) {
                Entry entry = (Entry) obj;
                // Every bound row shows its card and hides its progress bar.
                view.findViewById(R.id.card).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);

                TextView name = view.findViewById(R.id.name);
                TextView title = view.findViewById(R.id.title);
                ImageView action = view.findViewById(R.id.imageView21);
                RelativeLayout linearLayout = view.findViewById(R.id.relative);
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                CardView cardView = view.findViewById(R.id.ddd);

                CardView cardView2 = view.findViewById(R.id.card);

                title.setText(entry.getText());
                name.setText(entry.getSubtitle());
                view.setOnClickListener(x -> {
                    entry.onSideClick();
                });

                // Row height is a third of the activity height in landscape and a fifth in
                // portrait. For a height of 1500, that gives 500 or 300, with integer division.
                if (SchoolPortalHomeFragment.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = SchoolPortalHomeFragment.this.managedActivity.getHeight() / 3;
                    linearLayout.setLayoutParams(params);
                } else {


                    params.height = SchoolPortalHomeFragment.this.managedActivity.getHeight() / 5;
                    linearLayout.setLayoutParams(params);
                }
                action.setImageResource(entry.getImage());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(adapter.getDynamicGridLayoutManager(new int[]{3, 2}));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items added before this are cleared, so only the portal menu shows.
        menu.clear();
        inflater.inflate(R.menu.portal, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_qrcode) {
            new ActionUtil(managedActivity).showQRCordScannerDialog(x -> {
                // The scan result is a String array whose second element splits on "/". For "a/b"
                // the server is "a" and the account id is "b", so it needs at least two parts.
                String strings[] = (String[]) x;
                String ids[] = Global.split(strings[1], "/");
                String server = ids[0];
                String acctID = ids[1];
                // The user lookup is started on the UI thread.
                getActivity().runOnUiThread(() -> {
                    new ActionUtil(managedActivity).getUser(acctID, "Connecting to server", result -> {
                        User user = (User) result;
                        user.viewIDCardResult(managedActivity);
                    }, false);
                });

            });
            return true;
        }else if (item.getItemId() == R.id.search) {
            new ActionUtil(managedActivity).showUserFinder(result -> {
                ArrayList<User> list = (ArrayList<User>) result;
                // Only the first user found is shown, so the result list must not be empty.
                list.get(0).viewIDCardResult(managedActivity);
            });
            return true;
        }
        // Items other than the two above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_school_portal_home;
    }

    @Override
    public void refreshFragment() {

    }
}
