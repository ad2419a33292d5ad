/*
 * Collects a name, a licence expiry date and a cropped licence photo in two passes of the same
 * screen: the Hong Kong pass (location extra 0) and then the China pass. setNavBar reads the
 * location and name from the starting intent and shows only the matching container. The next
 * controls stay off until a photo comes back from the system crop activity. A photo from the
 * gallery or the camera goes through onActivityResult, which sends it to the crop activity and
 * then places the returned bitmap in the visible photo view. onClickBottomBtn saves that view's
 * image and either reopens this screen for the China pass or moves on to the car step, forwarding
 * the same intent extras.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisania.easiway.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EditProfileActivity extends CommonActivity {
    private String TAG = "EditProfileActivity";
    /**
     * 0 for the Hong Kong pass and 1 for the China pass. It is set from the intent in setNavBar
     * and read by onClickBottomBtn and by the crop result to pick the photo view.
     */
    private int locationType = 0;
    private boolean isFilled = false;
    /**
     * Path of the file the camera writes into. It is set when that file is created, read when the
     * camera result arrives, and kept across recreation under IMAGE_PATH.
     */
    String currentPhotoPath = "";
    /**
     * Path of the copy made from a gallery image so it can be cropped; it becomes null when
     * writing that copy fails.
     */
    String galleryPhotoPath = "";

    private static final String IMAGE_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_edit_profile_activity);
        setNavBar();
        // The next button and the bottom button start disabled, and only a successful crop enables
        // them.
        deactivate();
    }

    @Override
    public void setNavBar() {
        super.setNavBar();
        Intent intent = getIntent();
        String location = "";
        // A missing extra defaults to 0. Any value other than 0 is treated as China and stored as
        // 1, so an extra of 2 gives locationType 1.
        locationType = intent.getIntExtra("location", 0) ;
        if (locationType == 0) {
            location="HONGKONG";
            locationType = 0;
            LinearLayout hongkong = (LinearLayout)findViewById(R.id.hongkongContainer);
            LinearLayout china = (LinearLayout)findViewById(R.id.chinaContainer);
            hongkong.setVisibility(View.VISIBLE);
            china.setVisibility(View.GONE);
        } else {
            location = "CHINA";
            locationType = 1;
            LinearLayout hongkong = (LinearLayout)findViewById(R.id.hongkongContainer);
            LinearLayout china = (LinearLayout)findViewById(R.id.chinaContainer);
            hongkong.setVisibility(View.GONE);
            china.setVisibility(View.VISIBLE);
        }
        setNavTitle(getResources().getString(R.string.editprofile_navbar_text, location));
        EditText name = (EditText) findViewById(R.id.name);
        // On the China pass this is the name typed during the Hong Kong pass, because
        // onClickBottomBtn wrote it back into the intent before reopening the screen.
        name.setText(intent.getStringExtra("name"));
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.SHOW);
        displayNavTextBtnRight(DISPLAY.HIDE);
        setNavBarTextBtnLeft(R.string.navbar_back);
        // The label is set now while the button is hidden, so that activate() only has to show it.
        setNavBarTextBtnRight(R.string.navbar_next);
    }

    public void activate() {
        displayNavTextBtnRight(DISPLAY.SHOW);
        bottomButtonActivate();
        isFilled = true;
    }

    public void deactivate() {
        displayNavTextBtnRight(DISPLAY.HIDE);
        bottomButtnDeactivate();
        isFilled = false;
    }

    public void onClickDate(final View v) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, monthOfYear 11 and
                // dayOfMonth 3 give "12/3/" followed by the year, with no zero padding.
                String msg = String.format("%d/%d/%d", monthOfYear + 1, dayOfMonth, year);
                // Writes the date onto the same button that opened the picker, and into the
                // intent that onClickBottomBtn hands on.
                Button button = (Button)findViewById(v.getId());
                button.setText(msg);
                // The key depends on which button opened the picker: hongkongDate stores
                // hk_license_expiry, and any other id stores cn_license_expiry.
                getIntent().putExtra(v.getId() == R.id.hongkongDate ? "hk_license_expiry" : "cn_license_expiry", msg);
            }
        };

        // The picker opens on today's date.
        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        dialog.show();
    }

    /**
     * The "next" shown by activate() goes on like the bottom button.
     */
    @Override
    public void onNavBarRightBtnPressed(View v) {
        onClickBottomBtn(v);
    }

    @Override
    public void onClickBottomBtn(View v) {
        super.onClickBottomBtn(v);
        final Intent intent = getIntent();
        // The name is stored before branching, so both passes forward the text currently in the
        // field.
        intent.putExtra("name", ((EditText) findViewById(R.id.name)).getText().toString());
        ImageView view;

        // The first pass reuses this activity's own intent, so its extras, with the name as typed
        // here, carry into the second pass and on to the car step. "location" is switched to 1.
        // If saving throws, the user stays on this screen.
        if (locationType == 0) {
            Log.v(TAG, "locationType == 0");
            intent.putExtra("location", 1);
            view = (ImageView)findViewById(R.id.hongkongPhoto);
            try {
                saveDrawable(view, "hklicense.jpg");
                // Reached only when saving did not throw, so a failed save keeps the Hong Kong
                // pass open.
                goToEditProfile(this, intent);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "locationType == 1");
            view = (ImageView)findViewById(R.id.chinaPhoto);
            try {
                saveDrawable(view, "cnlicense.jpg");
            } catch (FileNotFoundException e) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // This call sits outside the try block, so the China pass moves on to the car step
            // even after the error toast.
            goToCar(this, intent);
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds. The second decodes with inSampleSize
     * set to the largest power of two that keeps both sides at or above the requested size. It
     * returns null if the file cannot be opened or read.
     */
    public static Bitmap decodeFile(File f,int WIDTH,int HIGHT){
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);
            in.close();

            //The new size we want to scale to
            final int REQUIRED_WIDTH=WIDTH;
            final int REQUIRED_HIGHT=HIGHT;
            //Find the correct scale value. It should be the power of 2.
            int scale=1;
            // Example: a 4000x3000 image with a request of 980x670. Scale 1 passes (2000>=980,
            // 1500>=670), so scale becomes 2. Scale 2 passes (1000>=980, 750>=670), so scale
            // becomes 4. At scale 4, 500<980 stops the loop, so the bitmap is decoded at about
            // 1000x750.
            while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_HIGHT)
                scale*=2;

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {}
        return null;
    }

    /**
     * Handles three request codes: a camera photo goes to crop, a gallery pick is copied and then
     * goes to crop, and a crop result is shown and enables the next controls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("activity result", "from photo");
        // currentPhotoPath comes from dispatchTakePhotoIntent and survives recreation through the
        // saved instance state. When it is null or empty, or the camera was cancelled, there is no
        // photo to crop.
        if (requestCode == CAPTURE_IMAGE_FROM_CAMERA) {
            if (currentPhotoPath == null || currentPhotoPath.isEmpty() || resultCode != RESULT_OK) {
                Log.i("Nothing", "Nothing");
            } else {
                try {
                    File file = new File(currentPhotoPath);
                    Uri imageUri = Uri.fromFile(file);

                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(imageUri,"image/*");
                    cropIntent.putExtra("crop", "true");
                    // The crop is asked for a 980:670 aspect ratio and a 980x670 output.
                    // return-data asks for the bitmap to come back in the result extras under
                    // "data", which the CROP_IMAGE branch reads.
                    cropIntent.putExtra("aspectX",980);
                    cropIntent.putExtra("aspectY",670);
                    cropIntent.putExtra("outputX", 980);
                    cropIntent.putExtra("outputY", 670);
                    cropIntent.putExtra("return-data", true);
                    startActivityForResult(cropIntent, CROP_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == SELECT_IMAGE_FROM_GALLERY) {
            // data is null when the gallery pick is cancelled, and then nothing happens.
            if (null != data) {
                Uri selectedImage = data.getData();
                File file = null;
                try {
                    // The picked image is decoded in full and written out as PNG to a new file
                    // under the public Pictures folder, so the crop activity receives a file Uri.
                    // PNG ignores the quality value of 90.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    FileOutputStream fos;
                    try {
                        file = setupPhotoGFile();
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file = null;
                        galleryPhotoPath = null;
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                Uri imageUri = Uri.fromFile(file);
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(imageUri,"image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX",980);
                cropIntent.putExtra("aspectY",670);
                cropIntent.putExtra("outputX", 980);
                cropIntent.putExtra("outputY", 670);
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, CROP_IMAGE);
            }
        } else if (requestCode == CROP_IMAGE) {
            if (null != data) {
                Bundle extras = data.getExtras();
                if(extras != null )
                {
                    Bitmap photo = extras.getParcelable("data");
                    // This picks the same view that onClickBottomBtn saves from in the current
                    // pass.
                    if (locationType == 0) {
                        ImageView imageView = (ImageView) findViewById(R.id.hongkongPhoto);
                        imageView.setImageBitmap(photo);
                    } else {
                        ImageView imageView = (ImageView) findViewById(R.id.chinaPhoto);
                        imageView.setImageBitmap(photo);
                    }
                    // Called only after a cropped bitmap has been placed, which is what enables
                    // moving on.
                    this.activate();
                }
            }
        }
    }

    /**
     * For the camera code, the full-size photo is written to a newly created file through
     * EXTRA_OUTPUT, and that file's path is recorded for onActivityResult. If creating the file
     * fails, currentPhotoPath becomes null and the camera still starts without an output file, so
     * its result is skipped.
     */
    private void dispatchTakePhotoIntent(int actionCode) {
        Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if(actionCode==CAPTURE_IMAGE_FROM_CAMERA){
            try {
                Log.i("setup", " b photo");
                File photo;
                photo = setupPhotoFile();
                Log.i("setup", " a photo");
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                currentPhotoPath = photo.getAbsolutePath();
                setResult(RESULT_OK, takePhotoIntent);
                takePhotoIntent.putExtra("return-data", true);
            } catch (IOException e) {
                e.printStackTrace();
                currentPhotoPath = null;
            }
        }
        startActivityForResult(takePhotoIntent, actionCode);
    }

    /**
     * Creates an empty file in the public Pictures folder and records its path in
     * currentPhotoPath. createTempFile adds a unique part between the prefix and the suffix, so
     * two calls within the same second still get different names. It throws IOException when the
     * file cannot be created.
     */
    private File setupPhotoFile() throws IOException {
        Log.i("setup", "photo");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Log.i("dir", storageDir.toString());
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        Log.i("path", currentPhotoPath);
        return image;
    }

    /**
     * Same as setupPhotoFile, except that the path goes to galleryPhotoPath, so a gallery copy
     * does not overwrite the camera path.
     */
    private File setupPhotoGFile() throws IOException {
        Log.i("setup", "photo");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Log.i("dir", storageDir.toString());
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        galleryPhotoPath = image.getAbsolutePath();
        Log.i("galleryPhotoPath", galleryPhotoPath);
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera path is saved, because the activity may be recreated while the camera
        // app is in front. locationType is rebuilt from the intent by setNavBar in onCreate.
        outState.putString(IMAGE_PATH, currentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null when the key is absent, and onActivityResult treats null as "no
        // photo".
        currentPhotoPath = savedInstanceState.getString(IMAGE_PATH);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClickPhoto(View v) {
        final CharSequence[] items = {getApplicationContext().getString(R.string.choose_from_library) ,
                                      getApplicationContext().getString(R.string.take_a_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("select photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is the gallery and 1 is the camera, matching the order of items, so the
                // two must be reordered together.
                if (item == 0) {
                    selectPhotoFromGallery();
                } else if (item == 1) {
                    dispatchTakePhotoIntent(CAPTURE_IMAGE_FROM_CAMERA);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resolves a Uri to a file path through the media store's DATA column. It falls back to the
     * Uri's own path when the query gives no cursor and returns null for a null Uri.
     */
    public String getPath(Uri uri) {
        // just some safety built in
        if( uri == null ) {
            return null;
        }
        // try to retrieve the image from the media store first
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifecycle to the activity.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if( cursor != null ){
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        // this is our fallback here
        return uri.getPath();
    }
}
