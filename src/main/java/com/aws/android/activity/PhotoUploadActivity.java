/*
 * Collects a photo, its tags, date, location, description and the sender's name and email, then
 * uploads it as a PhotoUploadRequest through DataManager. The photo comes from a gallery chooser,
 * opened on first launch or by tapping the preview, or from an incoming ACTION_SEND share;
 * loadImage resolves its file path, shows a preview and fills the date from EXIF. handleUpload
 * checks that the fields are filled, re-encodes the image as base64 JPEG and queues the request.
 * onRequestComplete receives the outcome and posts the UI update, deferring it through
 * pendingResult while the activity is paused. Name, email and the email-me choice persist in the
 * default SharedPreferences, while tags and the photo path survive recreation through the
 * saved-instance bundle.
 */
package com.aws.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.fragment.photos.BitmapLoader;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.Base64Util;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.PhotoUploadRequest;
import com.aws.android.llb.R;
import com.aws.android.view.photo.PhotoTagsView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public final class PhotoUploadActivity extends SpriteFragmentActivity implements RequestListener
{
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery
     * chooser's reply from the tag picker's.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int RESULT_SELECT_TAGS = 2;

    /**
     * Bundle and intent extra keys: SELECTED_TAGS carries the tag list to and from
     * PhotoTagsActivity and in saved state, while PHOTO_PATH is used only in saved state.
     */
    public static final String SELECTED_TAGS = "selected_tags";
    public static final String PHOTO_PATH = "photo_path";

    EditText description;
    EditText email;
    CheckBox emailMe;
    EditText location;
    EditText name;
    ImageView photo;
    View photoHint;
    PhotoTagsView photoTagsView;
    /**
     * Tags last chosen; they are sent to PhotoTagsActivity as its starting selection and replaced
     * by the list it returns.
     */
    ArrayList<PhotoTag> selectedPhotoTags;
    PhotoTag photoTags[];
    EditText dateTaken;
    /**
     * Filesystem path of the chosen image, or null when none is loaded; handleUpload refuses to
     * submit without it, and a successful upload clears it.
     */
    String photoPath;
    String extension;

    ProgressDialog progressDialog;
    /**
     * When true, onResume opens the photo chooser once and clears the flag; onCreate turns it off
     * for a restored instance or an incoming share, so the chooser is not shown again.
     */
    boolean showSelectorDialog = true;
    /**
     * False from onPause until the next onResume. The completion callback defers all UI work while
     * it is false.
     */
    boolean isValid = true;
    /**
     * Set in onDestroy; until then the request machinery hands this activity its results.
     */
    boolean destroyed;

    AlertDialog test_dialog;

    Handler handler = new Handler();

    /**
     * Completion update that arrived while the activity was paused; onResume re-posts it once and
     * clears it.
     */
    Runnable pendingResult;

    final int TAG_SELECTION = 1;

    /**
     * Keys for the sender details kept in the default SharedPreferences by savePreferences and
     * loadPreferences.
     */
    final String KEY_NAME = "photo_user_name";
    final String KEY_EMAIL = "photo_user_email";
    final String KEY_EMAIL_ME = "photo_email_me";

    public void showDatePickerDialog()
    {
        SherlockDialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogImpl.getLog().debug("PhotoUploadActivity.onCreate");

        setContentView(R.layout.activity_photo_upload);

        description = (EditText) findViewById(R.id.description);

        email = (EditText) findViewById(R.id.email);
        emailMe = (CheckBox) findViewById(R.id.email_me);

        location = (EditText) findViewById(R.id.location);

        name = (EditText) findViewById(R.id.name);

        photoTagsView = (PhotoTagsView) findViewById(R.id.tags);

        dateTaken = (EditText) findViewById(R.id.date_taken);
        // Input type 0 gives the field no keyboard, so its text comes only from the date picker or
        // from the photo's EXIF date.
        dateTaken.setInputType(0);
        // A tap that only moves focus into the field does not fire the click listener, so gaining
        // focus also opens the picker.
        dateTaken.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    showDatePickerDialog();
            }
        });
        dateTaken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePickerDialog();
            }
        });
        selectedPhotoTags = new ArrayList<PhotoTag>();
        photoTagsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(PhotoUploadActivity.this, PhotoTagsActivity.class);
                i.putParcelableArrayListExtra(SELECTED_TAGS, selectedPhotoTags);
                startActivityForResult(i, RESULT_SELECT_TAGS);
            }
        });

        photoHint = findViewById(R.id.photo_hint);
        photo = (ImageView) findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPhoto();
            }
        });

        // A restored instance takes its tags and photo path from the bundle and redraws the
        // preview instead of reopening the chooser.
        if (savedInstanceState != null)
        {
            showSelectorDialog = false;

            selectedPhotoTags = savedInstanceState.getParcelableArrayList(SELECTED_TAGS);
            photoTagsView.setPhotoTags(selectedPhotoTags);

            photoPath = savedInstanceState.getString(PHOTO_PATH);

            description.requestFocus();

            if (photoPath != null && photoPath.length() > 0)
            {
                File file = new File(photoPath);
                photo.setImageBitmap(BitmapLoader.decodeFile(file, 150, 150));
            }

        } else
        {
            photoTagsView.setPhotoTags(null);
            showSelectorDialog = true;
        }

        // Runs on every creation, restored or not, so the sender fields show the values
        // savePreferences last wrote in onPause.
        loadPreferences();

        final Intent intent = getIntent();

        final String action = intent.getAction();
        final String type = intent.getType();

        // A share of any image MIME type loads the shared stream directly and skips the chooser;
        // other launches only get the screen title.
        if (action != null && action.equals(Intent.ACTION_SEND) && type != null && type.startsWith("image/"))
        {
            showSelectorDialog = false;
            handleIncomingShare(intent);
        } else
            getSupportActionBar().setTitle(R.string.menu_photo_upload);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (showSelectorDialog)
        {
            showSelectorDialog = false;
            selectPhoto();
        }
        ActivePane.setActivePane(getClass().getSimpleName());
        DataManager.getManager().getApp().sendEvent(EventType.PAGE_COUNT_EVENT);

        // isValid is set back before re-posting, so the posted runnable takes the visible branch
        // instead of parking itself again.
        isValid = true;

        if (pendingResult != null)
        {
            Runnable r = pendingResult;
            pendingResult = null;
            handler.post(r);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        savePreferences();
        // With isValid cleared, any completion that arrives before the next onResume stores itself
        // in pendingResult instead of touching the views.
        isValid = false;

        // Move focus away from the fields that open pickers
        if (photoTagsView.hasFocus() || dateTaken.hasFocus())
            location.requestFocus();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared before inflating, so each preparation rebuilds it instead of adding
        // a second copy of its items.
        menu.clear();
        getSupportMenuInflater().inflate(R.menu.activity_photo_upload, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
        case R.id.menu_submit_photo:
            // menu item click tracking
            String gaAccount = PreferencesManager.getManager().getObject("GaAccount");
            ((WBApplication) getApplication()).getGaTracker(gaAccount).trackEvent("photo", "upload", "");
            // The tracking event is sent before validation, so it counts every tap on submit, even
            // when handleUpload only shows the missing-info dialog.
            handleUpload();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void savePreferences()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the values are stored before onPause returns.
        sp.edit().putString(KEY_NAME, name.getText().toString()).putString(KEY_EMAIL, email.getText().toString())
                .putBoolean(KEY_EMAIL_ME, emailMe.isChecked()).commit();
    }

    private void loadPreferences()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        name.setText(sp.getString(KEY_NAME, ""));
        email.setText(sp.getString(KEY_EMAIL, ""));
        // Email-me defaults to checked when nothing was saved; name and email default to empty.
        emailMe.setChecked(sp.getBoolean(KEY_EMAIL_ME, true));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SELECTED_TAGS, selectedPhotoTags);
        // The path is written only when it is set; on restore, the missing key reads as null.
        if (photoPath != null)
            outState.putString(PHOTO_PATH, photoPath);
    }

    private void selectPhoto()
    {
        // EXTRA_LOCAL_ONLY asks for images already on the device, and the chooser lets the user
        // pick which gallery app answers.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, getString(R.string.select_photo)), RESULT_LOAD_IMAGE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
        if (test_dialog != null && test_dialog.isShowing())
            test_dialog.dismiss();

        LogImpl.getLog().debug("PhotoUploadActivity.onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data loads an image; a cancelled chooser leaves the
        // current photo unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
        {
            Uri selectedImage = data.getData();
            loadImage(selectedImage);
        } else if (requestCode == RESULT_SELECT_TAGS)
        {
            // The tag picker's result replaces the whole selection and redraws the tag view.
            selectedPhotoTags = data.getParcelableArrayListExtra(PhotoUploadActivity.SELECTED_TAGS);
            photoTagsView.setPhotoTags(selectedPhotoTags);
        }
    }

    private void handleUpload()
    {
        // The text fields other than the date must hold non-blank text after trimming, the date
        // must be non-empty, a photo path must be set and at least one tag must be selected;
        // otherwise a dialog reports the missing information.
        if (description.getText().toString().trim().length() != 0
                && location.getText().toString().trim().length() != 0 && email.getText().toString().trim().length() != 0
                && name.getText().toString().trim().length() != 0 && dateTaken.getText().toString().length() != 0
                && photoPath != null && photoPath.length() != 0 && photoTagsView.getPhotoTags() != null
                && photoTagsView.getPhotoTags().size() != 0)
        {
            // The non-cancelable progress dialog stays up until onRequestComplete dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.photo_submission);
            progressDialog.setMessage(getString(R.string.please_wait_photo));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream out = new BufferedOutputStream(bos);

            int photoSize = 1572864;

            Bitmap scaledBitmap = Util.getScaledImageFromFile(photoPath, photoSize);
            // The image is re-encoded as JPEG at quality 85 and flushed through the buffered
            // stream, so bos holds every byte before base64 encoding.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            try
            {
                out.flush();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            String photoData = Base64Util.encodeBytesToBase64(bos.toByteArray());

            // The extension is whatever follows the last dot, with the dot included: for
            // /sdcard/DCIM/img.png this gives .png and a photoName of img.png, while a path with
            // no dot keeps jpg.
            String ext = "jpg";
            int index = photoPath.lastIndexOf('.');
            if (index >= 0)
                ext = photoPath.substring(index, photoPath.length());

            String photoName = photoPath;

            index = photoPath.lastIndexOf('/');
            if (index >= 0) // Strip any file name paths
            photoName = photoPath.substring(index + 1, photoPath.length());

            // Create request
            PhotoUploadRequest request = new PhotoUploadRequest.Builder(this).setDate(dateTaken.getText().toString())
                    .setDescription(description.getText().toString()).setExtension(ext)
                    .setLocation(location.getText().toString()).setEmail(email.getText().toString())
                    .setEmailMe(emailMe.isChecked()).setPhotoData(photoData).setPhotoName(photoName)
                    .setTags(photoTagsView.toPostString()).setUserName(name.getText().toString()).build();

            // The builder was given this activity, which implements RequestListener;
            // onRequestComplete handles the PhotoUploadRequest outcome.
            DataManager.getManager().addRequest(request);

        } else
        {
            new AlertDialog.Builder(this).setTitle(R.string.missing_photo_info_title)
                    .setMessage(R.string.missing_photo_info_message).setPositiveButton(R.string.ok, null).create()
                    .show();
        }
    }

    private void handleIncomingShare(Intent intent)
    {
        // Shared images arrive as the EXTRA_STREAM Uri; without one, nothing is loaded and the
        // form stays empty.
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null)
            loadImage(imageUri);
    }

    private void loadImage(Uri imageUri)
    {
        String scheme = imageUri.getScheme();
        // A content Uri is resolved to a file path through the MediaStore DATA column. The path is
        // reset first, so a failed lookup ends in the error toast instead of keeping the previous
        // photo.
        if (scheme.equals("content"))
        {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            photoPath = null;
            if (cursor != null)
            {
                try
                {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // An empty cursor, or a provider without that column, leaves the path null.
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        photoPath = cursor.getString(columnIndex);
                } finally
                {
                    cursor.close();
                }
            }

        } else if (scheme.equals("file"))
        {
            photoPath = imageUri.getPath();
        }

        if (photoPath != null && photoPath.length() > 0)
        {
            // The preview is decoded through BitmapLoader.decodeFile with 150, 150, and the hint
            // is hidden once an image is shown.
            photo.setImageBitmap(BitmapLoader.decodeFile(new File(photoPath), 150, 150));
            photoHint.setVisibility(View.INVISIBLE);

            // Use the photo's EXIF date as the date taken
            try
            {
                ExifInterface exif = new ExifInterface(photoPath);
                String originationDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
                // Only the first ten characters are read. YYYY:MM:DD becomes MM/DD/YYYY by taking
                // characters 5 to 7, then 8 to 10, then 0 to 4, which matches the month/day/year
                // order the date picker writes.
                if (originationDate != null && originationDate.length() >= 10)
                {
                    // EXIF dates look like this: "2011:06:05 06:09:06"
                    String userDate = originationDate.substring(5, 7) + "/" + originationDate.substring(8, 10) + "/"
                            + originationDate.substring(0, 4);
                    dateTaken.setText(userDate);
                }
            } catch (IOException e)
            {
                // If the EXIF data cannot be read, the preview is kept and the date field is left
                // as it was.
                e.printStackTrace();
            }
        } else
        {
            Toast.makeText(this, R.string.unable_to_load_photo, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestComplete(Request request)
    {
        // Success means the request reported a non-empty photo id; anything else, including null,
        // shows the failure message and keeps the form for another try.
        if (request instanceof PhotoUploadRequest)
        {
            boolean success = false;
            String photoId = ((PhotoUploadRequest) request).getPhotoId();
            if (photoId != null && photoId.length() > 0)
                success = true;

            final String msg = success ? getString(R.string.photo_submitted_successfully)
                    : getString(R.string.photo_submission_failed);

            final boolean submitted = success;

            // The UI work is posted to the activity's Handler, so it runs on the thread that
            // created the activity, whichever thread delivered the result.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // While the activity is paused the result is kept and shown on the next onResume.
                    if (isValid)
                    {
                        if (submitted)
                        {
                            // A successful upload clears the photo-specific fields but keeps name,
                            // email and the email-me choice for the next submission.
                            location.setText("");
                            description.setText("");
                            photo.setImageBitmap(null);
                            photoHint.setVisibility(View.VISIBLE);
                            photoTagsView.setPhotoTags(new ArrayList<PhotoTag>());
                            dateTaken.setText("");
                            photoPath = null;
                        }

                        // The progress dialog is replaced by a result dialog whose OK button
                        // finishes the activity only after a success.
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(PhotoUploadActivity.this)
                                    .setTitle(getString(R.string.photo_submission)).setMessage(msg)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (submitted)
                                                finish();
                                        }
                                    }).show();
                        }
                    } else
                        pendingResult = this;
                }
            });
        }
    }

    /**
     * Tells the request machinery whether this listener still takes results: until onDestroy, so an
     * upload that ends while the activity is paused is shown on the next onResume.
     */
    @Override
    public boolean isValid()
    {
        return !destroyed;
    }

    /**
     * A static nested class, so onDateSet writes into the date field of the activity it is currently attached to.
     */
    public static class DatePickerFragment extends SherlockDialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The fragment is retained across configuration changes, and the picker always opens
            // on today's date rather than on the field's current value.
            setRetainInstance(true);
            LogImpl.getLog().debug("DatePickerFragmetn.onCreateDialog");
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months count from 0, so month + 1 is written: month 0 and day 7 give 1/7/
         * followed by the year, with no zero padding.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            ((PhotoUploadActivity) getActivity()).dateTaken.setText(String.format("%d/%d/%d", month + 1, day, year));
        }
    }

}
