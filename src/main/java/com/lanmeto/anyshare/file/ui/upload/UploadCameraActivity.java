/*
 * Takes one photo with the system camera into a timestamped JPEG, rewrites it upright by its EXIF
 * orientation, previews a downsampled copy, and on a button press returns the photo's path, size
 * and name to the caller. onCreate picks a DCIM folder and starts the camera. The target path is
 * kept in a static field and saved in the instance state, so a recreated activity restores it and
 * waits for onActivityResult instead of launching the camera again. onActivityResult decodes,
 * rotates and rewrites the file with readExifRotation and rotateBitmap, then shows the preview.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.upload.ANPictureInfo;
import com.example.asacpubliclibrary.utils.AnyShareException;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class UploadCameraActivity extends Activity {
    /**
     * Static, so it outlives a recreated instance; built in two steps, with prepareStorage setting
     * the folder ending in a slash and launchCamera appending the file name.
     */
    private static String imagePath;
    private File imageFile;
    private ImageView imageView;
    ANPictureInfo pictureInfo;
    private Uri imageUri;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            // The camera is already open for this file; its result arrives in onActivityResult.
            imagePath = savedInstanceState.getString("imageFile");
            imageFile = new File(imagePath);
            imageUri = Uri.fromFile(imageFile);
            return;
        }

        try {
            // Order matters: launchCamera appends to the folder path that prepareStorage has just
            // set.
            prepareStorage();
            launchCamera();

        } catch (AnyShareException e) {
            // no storage to save the photo to, so the camera is not launched
            finish();
        }

    }

    /**
     * Sets imagePath to the DCIM folder on external storage, creating it if absent; throws
     * AnyShareException with code 50000 when no SD card is mounted.
     */
    private void prepareStorage() throws AnyShareException {
        if (SdcardFileUtil.isSdcardMounted()) {
            File file = new File(Environment.getExternalStorageDirectory() + "/DCIM" + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            imagePath = file.getAbsolutePath() + "/";
        } else {
            throw new AnyShareException(50000);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void launchCamera() {
        // The file name is the current time as year-month-day then hour, minute and second, plus
        // .jpg.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String filename = format.format(new Date());

        imagePath = imagePath + filename + ".jpg";
        imageFile = new File(imagePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = Uri.fromFile(imageFile);

        // EXTRA_OUTPUT asks the camera to write the full image to imageFile instead of only
        // returning a thumbnail.
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 1 is not checked later; onActivityResult switches on the result code only.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the path when the activity is recreated while the camera
        // is in front.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
        // activity open with no content.
        switch (resultCode) {
            case Activity.RESULT_OK:
                pictureInfo = new ANPictureInfo();

                // 修正照片方向
                FileOutputStream fos = null;
                FileInputStream fis = null;
                Bitmap dataBitmap = null, orientationBitmap;
                try {
                    int degree;
                    // When the intent carries a data bitmap and the target file is still empty,
                    // the camera wrote no file, so both bitmaps come from that thumbnail with no
                    // rotation.
                    if (data != null && data.getParcelableExtra("data") != null && imageFile.length() == 0) {
                        degree = 0;
                        dataBitmap = (Bitmap) data.getExtras().get("data");
                        orientationBitmap = (Bitmap) data.getExtras().get("data");
                    } else {
                        // Without a mounted card the file cannot be read, so the thumbnail is
                        // used; with no intent at all there is nothing to show and the activity
                        // closes.
                        if (!SdcardFileUtil.isSdcardMounted()) {
                            if (data == null) {
                                finish();
                                return;
                            }
                            degree = 0;
                            dataBitmap = (Bitmap) data.getExtras().get("data");
                            orientationBitmap = (Bitmap) data.getExtras().get("data");
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, the first decode only fills outWidth
                            // and outHeight and returns no pixels.
                            options.inJustDecodeBounds = true;
                            degree = readExifRotation(imageFile.getAbsolutePath());
                            dataBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                            // Sample size is the height divided by 300, rounded to nearest:
                            // outHeight 3264 gives 10 with remainder 264, and 264/300 = 0.88 >=
                            // 0.5 makes it 11; any height under 150 gives 0, clamped to 1.
                            int scale = (int) (options.outHeight / 300.0f);
                            if ((options.outHeight % 300) / 300.0f >= 0.5) {
                                scale++;
                            }
                            options.inSampleSize = scale <= 0 ? 1 : scale;
                            options.inJustDecodeBounds = false;
                            // The second decode, now with pixels, produces the small preview
                            // bitmap.
                            dataBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                            fis = new FileInputStream(imageFile.getAbsolutePath());
                            // A separate full-size decode supplies the pixels that are written
                            // back to the file.
                            orientationBitmap = BitmapFactory.decodeStream(fis);
                        }
                    }

                    // Opening the stream truncates imageFile; the full-size bitmap was already
                    // decoded above, so it can be written back in place.
                    fos = new FileOutputStream(imageFile);

                    // Both bitmaps are turned by the EXIF degree; the JPEG then written at quality
                    // 90 carries the rotation in its pixels.
                    orientationBitmap = rotateBitmap(orientationBitmap, degree);
                    dataBitmap = rotateBitmap(dataBitmap, degree);

                    orientationBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } catch (FileNotFoundException e) {
                    // Only FileNotFoundException is caught; the activity then closes without
                    // setting a result.
                    e.printStackTrace();
                    finish();
                    return;
                } finally {
                    // The stream is flushed and closed before the file's size is read below;
                    // IOExceptions here are only logged.
                    try {
                        if (fos != null) {
                            fos.flush();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Read after the finally block has closed the stream, so size is that of the
                // rewritten file.
                pictureInfo.path = imageFile.getAbsolutePath();
                pictureInfo.size = imageFile.length();
                pictureInfo.name = imageFile.getName();
                // The layout is set only now, so nothing is shown while the camera is running.
                setContentView(R.layout.activity_uploadcamera);
                imageView = (ImageView) findViewById(R.id.camera_imageview);
                imageView.setImageBitmap(dataBitmap);

                button = (Button) findViewById(R.id.camera_btn);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<ANPictureInfo> list = new ArrayList<ANPictureInfo>();
                        list.add(pictureInfo);
                        Intent data = new Intent(UploadCameraActivity.this, MainActivity.class);
                        data.putParcelableArrayListExtra("selectdata", (ArrayList<? extends Parcelable>) list);
                        // A one-element list goes back under key selectdata with result code 2201.
                        UploadCameraActivity.this.setResult(2201, data);
                        finish();
                    }
                });
                break;
            case Activity.RESULT_CANCELED:
                // Falls through to default, which only breaks.
                UploadCameraActivity.this.finish();
            default:
                break;
        }

    }



    /**
     * Reads the EXIF orientation of the image at the given path and returns it in degrees.
     */
    private int readExifRotation(String path) {
        // Stays 0 for flipped or transposed orientations and when the EXIF data cannot be read.
        int photo_degree = 0;
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    photo_degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    photo_degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    photo_degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    photo_degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo_degree;
    }

    /**
     * Returns a rotated copy and recycles the source when a new bitmap was made; if createBitmap
     * runs out of memory, the source comes back unrotated, so callers should only keep using the
     * returned object.
     */
    public Bitmap rotateBitmap(Bitmap bmSrc, int rotateDegree) {
        Bitmap bmDest = null;
        Matrix m = new Matrix();
        m.postRotate(rotateDegree);

        try {
            bmDest = Bitmap.createBitmap(bmSrc, 0, 0, bmSrc.getWidth(), bmSrc.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
        }
        if (bmDest == null) {
            return bmSrc;
        }
        // createBitmap can return the source itself, for example for degree 0, and recycling it
        // then would destroy the result.
        if (bmSrc != bmDest) {
            bmSrc.recycle();
        }
        return bmDest;
    }
}
