/*
 * Shows a driver's profile loaded from the server, switches between a read-only mode and an edit
 * mode, signs the driver out and replaces the profile photo. requestUserData loads the fields from
 * drivers/me. The name and password rows open separate screens, and a successful name or mobile
 * result reloads the profile through onActivityResult. A new photo comes from the camera or the
 * gallery and goes to the system crop activity at 256x256. The cropped image is written to
 * /sdcard/easiway/photo.jpg and posted to drivers/update, and the profile reloads once the success
 * dialog is confirmed. The camera's target path is kept in currentPhotoPath and carried across
 * instance-state saves.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.ChangeNameActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ProfileActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.DownloadImageTask;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CommonAPI.config.ApiConfig;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver version of the profile screen. profilemode, the request codes, mContext and the dialog
 * and navigation helpers used here are not declared in this class and come from its superclasses.
 */
public class ProfileActivityDriver extends ProfileActivity
{

    private String TAG = "ProfileActivityDriver";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate runs, so anything the base setup reads from userType
        // already sees DRIVER.
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so the text views keep their layout contents until
        // onSuccess fills them.
        requestUserData();
        setNavBar();
        // Starts in read-only mode at once. The success callback calls this again, because it runs
        // later, after the data arrives.
        showModeFieldSetting();

    }

    /**
     * Last values taken from drivers/me. Each successful reload overwrites them, and mobile is
     * built by makePhoneNumber rather than read from the response.
     */
    String email;
    String name;
    String mobile;
    String photo;
    String company;

    @Override
    public void onClickBottomBtn(View v)
    {
        // Only the OK choice (confrim) signs out. CANCEL only closes the dialog.
        AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL, this.getResources().getString(R.string.profile_sign_out_message), "OK", "CANCEL", true, true)
        {
            @Override
            public void confrim()
            {
                // Sign out: wipe stored preferences but keep the raw phone number and the push
                // device token
                String phone = getRawPhone();
                String deviceToken = getDeviceToken();
                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                editor.clear();
                editor.commit();
                // Re-added after the clear has been committed, so these end up as the only stored
                // keys. The values were read before clear(), because clear() would have wiped them.
                editor.putString("raw_phone", phone);
                editor.putString(getResources().getString(R.string.device_token), deviceToken);
                editor.commit();
                // Runs after both commits, so the login screen already sees the reduced
                // preferences.
                goToLogin(mContext);
            }

            @Override
            public void cancel()
            {
                super.cancel();
            }
        };

        showAlertDialog(mContext, handler);
    }

    @Override
    public void onNavBarRightBtnPressed(View v)
    {
        // The right nav button serves as both Edit and Cancel. Each branch flips profilemode and
        // relabels the button for the mode just entered.
        if (profilemode == PROFILEMODE.SHOW)
        {
            profilemode = PROFILEMODE.EDIT;

            editModelFieldSetting();
            setNavBarTextBtnRight(R.string.profile_cancel);
        }
        else
        {
            profilemode = PROFILEMODE.SHOW;

            // Resets all six rows, including the three that edit mode never enables.
            showModeFieldSetting();
            setNavBarTextBtnRight(R.string. profile_navbar_text_edit);
        }
    }

    /**
     * Read-only mode turns every row off and hides every edit marker, one by one for each of the
     * six fields. This also covers mobile, company and email, which editModelFieldSetting leaves
     * alone.
     */
    private void showModeFieldSetting()
    {
        LinearLayout nameF = (LinearLayout) findViewById(R.id.name_field);
        LinearLayout passwdF = (LinearLayout) findViewById(R.id.password_field);
        LinearLayout mobileF = (LinearLayout) findViewById(R.id.mobile_field);

        RelativeLayout photoF = (RelativeLayout) findViewById(R.id.photo_field);
        LinearLayout companyF = (LinearLayout) findViewById(R.id.companyField);
        LinearLayout emailF = (LinearLayout) findViewById(R.id.email_field);

        // With clickable off, tapping a row does not register as a click.
        nameF.setClickable(false);
        passwdF.setClickable(false);
        mobileF.setClickable(false);
        photoF.setClickable(false);
        companyF.setClickable(false);
        emailF.setClickable(false);


        ImageView name_edit = (ImageView) findViewById(R.id.name_edit);
        ImageView password_edit = (ImageView) findViewById(R.id.password_edit);
        ImageView mobile_edit = (ImageView) findViewById(R.id.mobile_edit);
        TextView photo_edit = (TextView) findViewById(R.id.photo_edit);
        ImageView vancom_edit = (ImageView) findViewById(R.id.vanCompany_edit);
        ImageView email_edit = (ImageView) findViewById(R.id.email_edit);

        name_edit.setVisibility(View.GONE);
        password_edit.setVisibility(View.GONE);
        mobile_edit.setVisibility(View.GONE);
        photo_edit.setVisibility(View.GONE);
        vancom_edit.setVisibility(View.GONE);
        email_edit.setVisibility(View.GONE);

    }

    /**
     * Touches only the name, password and photo rows. Mobile, company and email keep whatever
     * state showModeFieldSetting last gave them.
     */
    private void editModelFieldSetting()
    {
        LinearLayout nameF = (LinearLayout) findViewById(R.id.name_field);
        LinearLayout passwdF = (LinearLayout) findViewById(R.id.password_field);
        LinearLayout mobileF = (LinearLayout) findViewById(R.id.mobile_field);
        RelativeLayout photoF = (RelativeLayout) findViewById(R.id.photo_field);
        LinearLayout companyF = (LinearLayout) findViewById(R.id.companyField);
        LinearLayout emailF = (LinearLayout) findViewById(R.id.email_field);


        // Only name, password and photo are editable for drivers
        nameF.setClickable(true);
        passwdF.setClickable(true);
        photoF.setClickable(true);


        ImageView name_edit = (ImageView) findViewById(R.id.name_edit);
        ImageView password_edit = (ImageView) findViewById(R.id.password_edit);
        TextView photo_edit = (TextView) findViewById(R.id.photo_edit);

        name_edit.setVisibility(View.VISIBLE);
        password_edit.setVisibility(View.VISIBLE);
        photo_edit.setVisibility(View.VISIBLE);
    }

    /**
     * Sends row taps to the right screen by view id. Only the name and password rows open
     * anything, and every other id falls through to default.
     */
    public void onClickField(View v)
    {
        Log.i("filed", "click");
        switch (v.getId())
        {
            case R.id.name_field:
            {
                Intent intent = new Intent(mContext, ChangeNameActivity.class);
                // The "from" extra marks the caller as the driver app for the shared screen.
                intent.putExtra("from", "driver");
                startActivityForResult(intent, CHANGE_NAME);
                overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
            } break;
            case R.id.password_field:
            {
                Intent intent = new Intent(mContext, ChangePasswordActivityDriver.class);
                // Passes the email as currently shown on screen. Before the first successful load,
                // that is the layout's initial text.
                intent.putExtra("email", ((TextView) findViewById(R.id.email)).getText().toString());
                intent.putExtra("from", "driver");
                startActivityForResult(intent, CHANGE_PASSWORD);
                overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
            } break;
            default:
                break;
        }

    }

    /**
     * GETs drivers/me. On success it stores the five values, writes them to the text views, starts
     * the photo download and reapplies read-only field settings. It is called from onCreate, after
     * a successful name or mobile change, and after the photo-update success dialog is confirmed.
     */
    private void requestUserData()
    {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
        {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.i("driver data",response.toString());
                try
                {
                    email = response.getString("email");
                    name = response.getString("name");
                    // The mobile number is not taken from this response.
                    mobile = makePhoneNumber();
                    photo = response.getString("photo");

                    // All values are read before any view is touched. A missing key, such as no
                    // Company object, throws before any text changes, but the fields assigned
                    // before it keep their new values.
                    company= response.getJSONObject("Company").getString("name");

                    TextView emailTx = (TextView) findViewById(R.id.email);
                    emailTx.setText(email);

                    TextView nameTx = (TextView)findViewById(R.id.name);
                    nameTx.setText(name);

                    TextView mobileTx = (TextView)findViewById(R.id.mobile);
                    mobileTx.setText(mobile);

                    TextView companyTx = (TextView)findViewById(R.id.vanCompany);
                    companyTx.setText(company);

                    DownloadImageTask mPhotoPatrick = new DownloadImageTask((ImageView) findViewById(R.id.profilePhoto));
                    // The response's photo value is appended to ApiConfig.baseUrl with no
                    // separator added, so any slash between them must come from one of the two
                    // strings.
                    mPhotoPatrick.execute(ApiConfig.baseUrl+photo);
                    showModeFieldSetting();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // On failure the dialog is the only effect, and the fields and texts keep their
            // previous values.
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, ProfileActivityDriver.this.getResources().getString(R.string.fail_data_load), "OK", true);
                showAlertDialog(mContext, handler);
            }
        };

        RequestParams params = new RequestParams();
        EasiwayRestUsage.getInstance().get(mContext, "drivers/me", params, handler);
    }
    /**
     * Two chains of checks run one after the other. The first covers name and mobile results. The
     * second, starting with a plain if, covers the photo path: camera or gallery, then crop, then
     * save and upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_NAME)
        {
            // Success means a returned Intent whose "result" extra equals "SUCESS". A screen
            // closed without a result Intent gives null data and goes to the else branch.
            if (data != null && data.getStringExtra("result").equals("SUCESS"))
            {
                // A successful name change also leaves edit mode and restores the Edit label
                // before reloading.
                profilemode = PROFILEMODE.SHOW;
                showModeFieldSetting();
                setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
                requestUserData();
            }
            else
            {
                Log.i("Select country code", "no change");
            }
        }
        else if (requestCode == CHANGE_MOBILE)
        {
            if (data != null && data.getStringExtra("result").equals("SUCESS"))
            {
                // Unlike the name branch, a mobile change reloads without leaving edit mode.
                requestUserData();
            }
            else
            {
                Log.i("Select country code", "no change");
            }
        }
        if (requestCode == CAPTURE_IMAGE_FROM_CAMERA)
        {
            // A null path means setupPhotoFile threw. An empty path means no capture was set up
            // since the field was initialised. Either way, or when the camera was cancelled, no
            // crop is started.
            if (currentPhotoPath == null || currentPhotoPath.isEmpty() || resultCode != RESULT_OK)
            {
                Log.i("Nothing", "Nothing");
            }
            else
            {
                try
                {
                    File file = new File(currentPhotoPath);
                    Uri imageUri = Uri.fromFile(file);
                    Log.i("uri", imageUri.toString());
                    // Asks the system crop activity for a square 1:1 crop scaled to 256x256.
                    // return-data makes it send the bitmap back in the "data" extra, which the
                    // CROP_IMAGE branch reads.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(imageUri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", 256);
                    cropIntent.putExtra("outputY", 256);
                    cropIntent.putExtra("return-data", true);

                    startActivityForResult(cropIntent, CROP_IMAGE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == SELECT_IMAGE_FROM_GALLERY)
        {
            // A cancelled gallery pick returns null data, and then nothing is done.
            if (data != null)
            {
                Uri selectedImage = data.getData();
                Bitmap bitmap;
                File file = null;

                try
                {
                    // decodeStream returns null for content it cannot decode, and the method then
                    // returns without cropping.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    if (bitmap == null) return;

                    FileOutputStream fos;
                    try
                    {
                        // Copy the picked image to a local file so the crop activity can read it
                        file = setupPhotoGFile();
                        fos = new FileOutputStream(file);

                        // PNG is lossless, so Android ignores the quality value of 90 here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // On a write failure both the file and galleryPhotoPath are cleared, and no
                        // crop is started.
                        file = null;
                        galleryPhotoPath = null;
                    }
                }
                catch (FileNotFoundException e)
                {
                    // The picked Uri could not be opened, so file is still null and the check
                    // below returns.
                    e.printStackTrace();
                }

                // Nothing to crop when the picked image could not be read or copied.
                if (file == null) return;
                Uri imageUri = Uri.fromFile(file);
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(imageUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);
                cropIntent.putExtra("return-data", true);

                startActivityForResult(cropIntent, CROP_IMAGE);
            }
        }
        else if (requestCode == CROP_IMAGE)
        {
            // Null data here means the crop was cancelled. Null extras means no bitmap came back.
            // Either way, nothing is saved or uploaded.
            if (data != null)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    Bitmap photo = extras.getParcelable("data");
                    Canvas canvas = new Canvas(photo);
                    OutputStream outStream = null;

                    try
                    {
                        // mkdir creates only this last directory, and its result is ignored. If
                        // the folder is missing afterwards, the FileOutputStream below throws
                        // FileNotFoundException and the error toast is shown.
                        File file = new File("/sdcard/easiway");
                        file.mkdir();

                        outStream = new FileOutputStream("/sdcard/easiway/photo.jpg");
                        // Overwrites photo.jpg on each crop, so the upload always reads the latest
                        // crop.
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, outStream);

                    }
                    catch (FileNotFoundException e)
                    {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (outStream != null)
                        {
                            try
                            {
                                outStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs whether or not the write succeeded. After a failed write, it uploads
                    // whatever file is already at that path.
                    requestPhotoUpdate();
                }
            }
        }
    }

    /**
     * Only builds a File under /sdcard/easiway. It does not check that the file exists, and the
     * body itself never throws the declared exception.
     */
    static File getDrawble(String filename) throws FileNotFoundException
    {

        return new File("/sdcard/easiway/" + filename);
    }


    /**
     * Posts /sdcard/easiway/photo.jpg to drivers/update under the "photo" key. Success shows a
     * dialog whose OK reloads the profile, and failure logs the error body and shows a failure
     * dialog.
     */
    private void requestPhotoUpdate()
    {
        RequestParams params = new RequestParams();
        try
        {
            File photo = getDrawble("photo.jpg");
            // loopj's put throws FileNotFoundException when the file does not exist. That is
            // caught, and the request is still posted without a photo part.
            params.put("photo",photo);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
        {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, ProfileActivityDriver.this.getResources().getString(R.string.profile_photo_change_success), "OK", true)
                {
                    @Override
                    public void confrim()
                    {
                        // The reload happens only when the dialog is confirmed, not when it opens.
                        requestUserData();
                    }
                };
                showAlertDialog(mContext, handler);

            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                Log.i("err", String.valueOf(errorResponse));
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, ProfileActivityDriver.this.getResources().getString(R.string.profile_photo_change_fail), "OK", true);
                showAlertDialog(mContext, handler);
            }
        };
        EasiwayRestUsage.getInstance().post(this, "drivers/update", params, handler, false);
    }
    /**
     * File the camera was told to write to. Saved in onSaveInstanceState because Android may
     * recreate the activity while the camera app is in front.
     */
    String currentPhotoPath = "";
    /**
     * Set by setupPhotoGFile and cleared on a failed gallery copy. Within this class it is
     * otherwise only logged.
     */
    String galleryPhotoPath = "";
    /**
     * Draws the ImageView's current drawable into an ARGB bitmap the size of the drawable's bounds
     * and writes it as JPEG to the same photo.jpg. Bounds of zero width or height make
     * createBitmap throw IllegalArgumentException. Unlike the crop branch, a FileNotFoundException
     * propagates to the caller.
     */
    static void saveDrawable(ImageView imageView, String filename) throws FileNotFoundException
    {
        Drawable drawable = imageView.getDrawable();
        Rect bounds = drawable.getBounds();
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        OutputStream outStream = null;

        try
        {
            File file = new File("/sdcard/easiway");
            file.mkdir();

            outStream = new FileOutputStream("/sdcard/easiway/photo.jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);

        }
        finally
        {
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Creates an empty file in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
     * stamp and an underscore, and records its path in galleryPhotoPath. createTempFile adds a
     * random part before ".jpg", so two calls in the same second still get distinct files.
     */
    private File setupPhotoGFile() throws IOException
    {
        Log.i("setup", "photo");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Log.i("dir", storageDir.toString());
        File image = File.createTempFile(imageFileName, ".jpg", storageDir
                                        );
        galleryPhotoPath = image.getAbsolutePath();
        Log.i("galleryPhotoPath", galleryPhotoPath);
        return image;
    }
    @Override
    public void onClickPhoto(View v)
    {
        // Index 0 is the library option and index 1 is the camera option, matching the checks in
        // onClick below.
        final CharSequence[] items = { getApplicationContext()
                                       .getString(R.string.choose_from_library),
                                       getApplicationContext().getString(
                                               R.string.take_a_photo)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("select photo");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                {
                    selectPhotoFromGallery();
                }
                else if (item == 1)
                {
                    dispatchTakePhotoIntent(CAPTURE_IMAGE_FROM_CAMERA);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onNavBarLeftBtnPressed(View v)
    {
        // The left nav button and back press behave the same way. They open the menu with "from"
        // set to this class's fully qualified name, run the slide animation and finish this
        // screen.
        Intent intent = new Intent();
        intent.putExtra("from",getClass().getName());
        goToMenu(this,intent);
        toLeft();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("from",getClass().getName());
        goToMenu(this,intent);
        toLeft();
        finish();
    }
    /**
     * For the camera code, creates the target file and passes its file Uri as EXTRA_OUTPUT, so the
     * camera writes the full image where the CAPTURE_IMAGE_FROM_CAMERA branch looks for it.
     */
    private void dispatchTakePhotoIntent(int actionCode)
    {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (actionCode == CAPTURE_IMAGE_FROM_CAMERA)
        {
            try
            {
                Log.i("setup"," b photo");
                File f = setupPhotoFile();
                Log.i("setup"," a photo");
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
                currentPhotoPath = f.getAbsolutePath();
                // Sets this activity's own result for whoever started it. It does not change what
                // the camera receives.
                setResult(RESULT_OK, takePhotoIntent);
                takePhotoIntent.putExtra("return-data", true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The camera is still launched below, without EXTRA_OUTPUT. The null path then
                // makes the result branch skip cropping.
                currentPhotoPath = null;
            }
        }
        startActivityForResult(takePhotoIntent, actionCode);
    }

    /**
     * Uses the same naming scheme as setupPhotoGFile, but stores the path in currentPhotoPath
     * instead.
     */
    private File setupPhotoFile() throws IOException
    {
        Log.i("setup", "photo");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Log.i("dir", storageDir.toString());
        File image = File.createTempFile(imageFileName, ".jpg",	storageDir);
        currentPhotoPath = image.getAbsolutePath();
        Log.i("path", currentPhotoPath);
        return image;
    }
    private static final String IMAGE_PATH = "path";
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Written on every save, so the restore below always finds the key. A saved empty or null
        // path comes back unchanged.
        outState.putString(IMAGE_PATH, currentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        currentPhotoPath = savedInstanceState.getString(IMAGE_PATH);
    }
}
