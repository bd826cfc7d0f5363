/*
 * Backs a list whose position 0 is a star-rating row and whose other positions each show the
 * "fats.png" image inside one directory from mFiles; position 0 takes the place of mFiles[0],
 * which is never drawn as a photo. Data arrives through swapData, and getView inflates a fresh row
 * each time. Opening a popup from the three-dot button or a long click records currentPosition.
 * onMenuItemClick and the delete dialog later read it, so a menu must be opened before an item can
 * act. Every method that reaches the screen casts mContext to ZombieMainActivity.
 */
package brivador.zombies.zombiecamera.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import brivador.cam.zombiecamera.R;
import brivador.zombies.zombiecamera.ApptlyApplication;
import brivador.zombies.zombiecamera.ZombieALAppController;
import brivador.zombies.zombiecamera.datamanager.ZombieDataManager;
import brivador.zombies.zombiecamera.datamanager.ZombieStorageHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.newphoto.NewPhotoActivity;

@SuppressLint("NewApi")
public class ZombiePhotoListAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {

    /**
     * Built from the constructor's context and used for both row layouts.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty so getCount is 0 before the first swapData, and swapData swaps a null for an
     * empty array, so the array is never null.
     */
    private File[] mFiles = new File[0];
    /**
     * -1 means no popup has been opened yet, and onMenuItemClick returns false while it is
     * negative. The two menu handlers set it, and nothing resets it after a menu closes.
     */
    int currentPosition = -1;
    /**
     * Must be a ZombieMainActivity, because isEnabled, the menu handlers, the star handler and the
     * touch listener all cast it.
     */
    private Context mContext;

    public ZombiePhotoListAdapter(final Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFiles.length;
    }

    @Override
    public File getItem(int i) {
        return mFiles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only position 0 can be disabled; photo rows are always enabled. If the activity has no
     * mainLayoutParent view, the rating row stays enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            ZombieMainActivity mainActivity = ((ZombieMainActivity) mContext);
            if (mainActivity != null) {
                View v = mainActivity.findViewById(R.id.mainLayoutParent);
                if (v != null) {
                    Display display = mainActivity.getWindowManager().getDefaultDisplay();

                    Point p = new Point();
                    display.getSize(p);

                    // The rating row is disabled unless the main layout is slid away to the left
                    int threshold = (int) (-p.x + (30f * mainActivity.getResources().getDisplayMetrics().density)) + 5;

                    // Example: width 1080 px at density 3 gives (int)(-1080 + 90) + 5 = -985. The
                    // row is disabled while the layout's X is -985 or more and enabled once it
                    // slides further left.
                    if (v.getX() >= threshold) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            convertView = mLayoutInflater.inflate(R.layout.row_rate, null, false);
            // The listener consumes every touch on the row and slides the main layout back if it
            // is offset to the left.
            convertView.setOnTouchListener(new RatingRowTouchListener());

            // Captured so that each star's click redraws the stars in this same row.
            final View ratingCell = convertView;
            Button starButton = (Button) convertView.findViewById(R.id.star1Button);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 1);
                }
            });

            starButton = (Button) convertView.findViewById(R.id.star2Button);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 2);
                }
            });

            starButton = (Button) convertView.findViewById(R.id.star3Button);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 3);
                }
            });

            starButton = (Button) convertView.findViewById(R.id.star4Button);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 4);
                }
            });

            starButton = (Button) convertView.findViewById(R.id.star5Button);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 5);
                }
            });

            TextView textView = (TextView) convertView.findViewById(R.id.whatDoYouThinkTextView);
            // The string resource is a format pattern, and the app name fills its placeholder.
            textView.setText(String.format(mContext.getResources().getString(R.string.whatdoyouthinkof_text), ZombieALAppController.getAppName()));

            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
            // 0 is the default when no rating has been saved, and it leaves the stars as the
            // layout draws them. A saved value is redrawn each time the row is rebuilt.
            int currentRating = app_preferences.getInt(ZombieALAppController.STAR_RATING_PREFERENCE, 0);
            if (currentRating > 0) {
                setStar(ratingCell, currentRating);
            }
        } else {
            convertView = mLayoutInflater.inflate(R.layout.row_photo, null, false);
            // A new holder is made for every photo row because getView never reuses views.
            final ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            final ImageButton threeDotButton = (ImageButton) convertView.findViewById(R.id.threeDotButton);
            if (threeDotButton != null) {
                // The position stored here is read back by handleThreeDotOnClick to set
                // currentPosition.
                threeDotButton.setTag(Integer.valueOf(position));
                final int index = position;
                threeDotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("PhotoListAdapter", "clicked: " + index);
                        handleThreeDotOnClick(threeDotButton);
                    }
                });

                // The application context is used for the window service and for Picasso.
                final Context context = mContext.getApplicationContext();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Picasso resizes to a square 1.3 times the screen width and then center-crops.
                // For example, 1080 px wide gives a 1404 × 1404 target.
                int screenWidth = (int) (metrics.widthPixels * 1.3);
                // The image load sits inside the button null check, so a row layout without that
                // button gets no image.
                Picasso.with(context)
                        .load(new File(mFiles[position], "fats.png"))
                        .centerCrop()
                        .resize(screenWidth, screenWidth)
                        .into(holder.imageView);
            }
        }

        return convertView;
    }

    /**
     * Takes the long-pressed row view and its position. It anchors the same menu as the three-dot
     * button to that row's button.
     */
    void handleLongClick(View v, int i) {
        final ZombieMainActivity mainActivity = (ZombieMainActivity) mContext;

        currentPosition = i;
        ImageButton threeDotButton = (ImageButton) v.findViewById(R.id.threeDotButton);
        PopupMenu m = new PopupMenu(mainActivity, threeDotButton);
        m.setOnDismissListener(new LongClickMenuDismissListener());
        m.setOnMenuItemClickListener(this);
        MenuInflater inflater = m.getMenuInflater();
        inflater.inflate(R.menu.actions_threedots, m.getMenu());
        // Force the popup menu to show its item icons
        try {
            // Reads PopupMenu's private mPopup field and calls setForceShowIcon(true) on it. Any
            // reflection failure is printed, and the menu is still shown.
            Field popupField = m.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(m);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        m.show();
    }

    /**
     * The position comes from the button's tag, which getView set.
     */
    void handleThreeDotOnClick(ImageButton v) {
        final ZombieMainActivity mainActivity = (ZombieMainActivity) mContext;

        // Throws if the tag is not an Integer, which holds only for buttons tagged in getView.
        currentPosition = (Integer) v.getTag();
        PopupMenu m = new PopupMenu(mainActivity, v);
        m.setOnDismissListener(new ThreeDotMenuDismissListener());
        m.setOnMenuItemClickListener(this);
        MenuInflater inflater = m.getMenuInflater();
        inflater.inflate(R.menu.actions_threedots, m.getMenu());
        // Force the popup menu to show its item icons
        try {
            Field popupField = m.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(m);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        m.show();
    }

    /**
     * Resets all five buttons to starBlackString and then fills the first starCount with
     * starWhiteString. For example, 2 fills buttons 1–2 and 4 fills 1–4. 0 or less fills none, and
     * values above 5 fill only 1–4, because button 5 needs exactly 5.
     */
    void setStar(View v, int starCount) {
        Button starButton1 = (Button) v.findViewById(R.id.star1Button);
        Button starButton2 = (Button) v.findViewById(R.id.star2Button);
        Button starButton3 = (Button) v.findViewById(R.id.star3Button);
        Button starButton4 = (Button) v.findViewById(R.id.star4Button);
        Button starButton5 = (Button) v.findViewById(R.id.star5Button);
        String starBlackString = "\u2606";
        String starWhiteString = "\u2605";
        starButton1.setText(starBlackString);
        starButton2.setText(starBlackString);
        starButton3.setText(starBlackString);
        starButton4.setText(starBlackString);
        starButton5.setText(starBlackString);

        if (starCount <= 3) {
            if (starCount >= 1) {
                starButton1.setText(starWhiteString);
            }
            if (starCount >= 2) {
                starButton2.setText(starWhiteString);
            }
            if (starCount >= 3) {
                starButton3.setText(starWhiteString);
            }
        } else {
            starButton1.setText(starWhiteString);
            starButton2.setText(starWhiteString);
            starButton3.setText(starWhiteString);
            starButton4.setText(starWhiteString);
            if (starCount == 5) {
                starButton5.setText(starWhiteString);
            }
        }
    }

    /**
     * Redraws the row first. Ratings up to 3 open the feedback dialog, while 4 and higher open the
     * review dialog, and both set the same feedback label.
     */
    void handleStarOnClick(View v, int i) {
        setStar(v, i);
        final ZombieMainActivity mainActivity = (ZombieMainActivity) mContext;
        if (i <= 3) {
            ZombieALAppController.feedbackLabel = "Post-Rating";
            mainActivity.showAskingFeedbackDialog();
        } else {
            ZombieALAppController.feedbackLabel = "Post-Rating";
            mainActivity.showAskingReviewDialog();
        }

        // The key is "DidRate" plus the app name without spaces plus the version name. For
        // example, name "My App" and version 1.2 give "DidRateMyApp1.2". If the package lookup
        // fails, the key stays "DidRate" and the version stays "0.0".
        String key = "DidRate";
        String versionName = "0.0";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
            key = key + ZombieALAppController.getAppName().replace(" ", "") + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
        boolean bUpdated = app_preferences.getBoolean(key, false);
        SharedPreferences.Editor editor = app_preferences.edit();

        // Every rating value falls through to default. Only the first rating under this key sets
        // the flag, and later ratings for the same version skip the block.
        if (!bUpdated) {
            switch (i) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                default:
                    Bundle params = new Bundle();
                    String ratingString = String.valueOf(i);
                    String contentName = ZombieALAppController.getAppName().toLowerCase() + "_v" + versionName;
                    String contentType = "app_star_rating";
                    String channelName = "mainview_banner";
                    params.putString("rating", ratingString);
                    params.putString("content_name", contentName);
                    params.putString("content_type", contentType);
                    params.putString("channel_name", channelName);
                    editor.putBoolean(key, true);
                    editor.commit();
            }
        }

        // Runs on every click, so the most recent star count is what getView redraws.
        editor.putInt(ZombieALAppController.STAR_RATING_PREFERENCE, i);
        editor.commit();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Unknown item ids leave this false, so the click is reported as not handled.
        boolean handled = false;
        if (currentPosition < 0) {
            return false;
        }
        final ZombieMainActivity mainActivity = (ZombieMainActivity) mContext;
        final Intent intent = new Intent(mainActivity, NewPhotoActivity.class);

        switch (item.getItemId()) {
            case R.id.action_share:
                // The empty string is sent as the share_image extra.
                String defText = "";
                // The editor receives the selected directory's path. EDIT_IMAGE_REQUEST is shared
                // by share and edit.
                intent.putExtra("load_image", getItem(
                        currentPosition).toString());
                intent.putExtra("share_image", defText);

                mainActivity.startActivityForResult(intent, ZombiePhotoListFragment.EDIT_IMAGE_REQUEST);
                // Replaces the default activity transition with a fade.
                mainActivity.overridePendingTransition(R.anim.fadein,
                        R.anim.fadeout);
                handled = true;
                break;
            // Same request as share but without the share_image extra.
            case R.id.action_edit:
                intent.putExtra("load_image", getItem(
                        currentPosition).toString());

                mainActivity.startActivityForResult(intent, ZombiePhotoListFragment.EDIT_IMAGE_REQUEST);
                mainActivity.overridePendingTransition(R.anim.fadein,
                        R.anim.fadeout);
                handled = true;
                break;
            case R.id.action_delete:
                // The deletion happens only if the dialog is confirmed, and it uses whatever
                // currentPosition holds at that moment.
                showDeleteDialog();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Opens a confirm and cancel dialog that deletes the selected directory recursively. It then
     * refreshes the list and may open the photo screen.
     */
    public void showDeleteDialog() {
        final ZombieMainActivity mainActivity = (ZombieMainActivity) mContext;

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(R.string.delete_title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.action_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The File is rebuilt from the selected entry's path, so the whole
                        // directory is removed, not just its image.
                        ZombieStorageHelper.deleteRecursive(new File(
                                getItem(
                                        currentPosition)
                                        .toString()));

                        // The handler is created inside the click callback and posts to that
                        // thread's looper. The list refresh therefore runs after this callback
                        // returns.
                        Handler handler = new Handler();
                        handler.post(new UpdatePhotoListRunnable(mainActivity));

                        // When at most one image directory is left, or none can be listed, the
                        // photo screen opens after 500 ms with REQUEST_CODE_NO_PHOTOS.
                        // getAllImageDirs() is called again for the length check.
                        if (ZombieDataManager.getAllImageDirs() == null
                                || ZombieDataManager.getAllImageDirs().length <= 1) {
                            handler.postDelayed(new LaunchCameraRunnable(mainActivity), 500);
                        }

                    }

                    // Defers updatePhotoList until after the dialog click finishes.
                    class UpdatePhotoListRunnable implements Runnable {

                        private final ZombieMainActivity mainActivity;

                        UpdatePhotoListRunnable(ZombieMainActivity mainActivity) {
                            this.mainActivity = mainActivity;
                        }

                        @Override
                        public void run() {
                            mainActivity.updatePhotoList();
                        }
                    }

                    // Scheduled only when deletion leaves at most one directory or the listing is
                    // null.
                    class LaunchCameraRunnable implements Runnable {

                        private final ZombieMainActivity mainActivity;

                        LaunchCameraRunnable(ZombieMainActivity mainActivity) {
                            this.mainActivity = mainActivity;
                        }

                        @Override
                        public void run() {
                            // The flag is set before the activity starts so that the main screen
                            // scrolls to the top when it resumes.
                            ZombieMainActivity.shouldScrollToTop = true;
                            mainActivity.startActivityForResult(
                                    new Intent(mainActivity,
                                            NewPhotoActivity.class),
                                    ZombieMainActivity.REQUEST_CODE_NO_PHOTOS);
                        }
                    }
                });

        // Cancel only dismisses the dialog, and nothing is deleted.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

        AlertDialog d = builder.create();

        d.show();

    }

    /**
     * Returns the adapter's own array, so changes a caller makes to its elements show up in the
     * adapter.
     */
    public File[] getData() {
        return mFiles;
    }

    /**
     * Call this on the UI thread, because notifyDataSetChanged makes the list call getCount and
     * getView again.
     */
    public void swapData(File[] files) {
        mFiles = files != null ? files : new File[0];
        this.notifyDataSetChanged();
    }

    /**
     * Holds the row's image view, which is Picasso's target. It is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView imageView;

        public ViewHolder(View v) {
            imageView = (ImageView) v
                    .findViewById(R.id.imageview_row_photo);
        }
    }

    /**
     * Does nothing when the menu closes, so currentPosition keeps the last selected position.
     */
    class ThreeDotMenuDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    /**
     * Does nothing on dismissal, just like the three-dot listener.
     */
    class LongClickMenuDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    /**
     * Consumes every touch on the rating row. If the main layout is offset left (X below 0), it
     * animates the layout back to 0.
     */
    class RatingRowTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ZombieMainActivity mainActivity = ((ZombieMainActivity) mContext);
            final View mainLayout = mainActivity.findViewById(R.id.mainLayoutParent);

            // Throws if the activity has no mainLayoutParent view, because the value is used
            // without a null check.
            if (mainLayout.getX() < 0.0f) {
                mainLayout.animate().translationX(0.0f);
            }

            return true;
        }
    }
}
