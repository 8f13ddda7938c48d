package cl.electronica.uach.wwfchile.avistamientos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Common functions: field checks, password hash, images and dates.
 * Register dates and the service use "yyyy-MM-dd HH:mm:ss"; creation dates, shown in the list and
 * the map, use "dd-MM-yyyy HH:mm:ss"; comment times use "dd-MM-yyyy (HH:mm:ss)".
 */
class Utils {

    private static final String API_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String CREATION_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    private static final String COMMENT_DATE_FORMAT = "dd-MM-yyyy (HH:mm:ss)";
    // Longest side of a photo sent to the service
    private static final int MAX_PHOTO_SIZE = 1024;

    boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password has at least 6 characters.
     */
    boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Letters (accented ones and ñ included), digits and spaces only.
     */
    boolean isSentenceWithoutSpecialCharacters(String sentence) {
        return sentence.matches("[\\p{L}0-9 ]*");
    }

    boolean isPhoneNumberValid(String phone) {
        return phone.matches("\\+?[0-9 ]{8,15}");
    }

    String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The bitmap cropped to the largest centred circle.
     */
    Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The bitmap compressed as JPEG. The bytes are Base64-encoded when they are sent.
     */
    byte[] encodeImageBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    /**
     * The image of the file scaled down and compressed as JPEG, null when the file can't be read.
     */
    byte[] getBase64ScaledImageFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        return encodeImageBitmapToBase64(bitmap);
    }

    String getCurrentDateTime() {
        return new SimpleDateFormat(API_DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * Register date from its parts, the month from 1 to 12.
     */
    String getCurrentDateTimeFormat(int year, int month, int day, int hour, int minute, int second) {
        return formatDate(API_DATE_FORMAT, year, month, day, hour, minute, second);
    }

    /**
     * Creation date from its parts, the month from 1 to 12.
     */
    String getCurrentDateFormatFromInput(int year, int month, int day, int hour, int minute, int second) {
        return formatDate(CREATION_DATE_FORMAT, year, month, day, hour, minute, second);
    }

    /**
     * A creation date in the service's format.
     */
    String getDateFormatForAPI(String creationDate) {
        return convertDate(creationDate, CREATION_DATE_FORMAT);
    }

    /**
     * A stored comment time in the service's format.
     */
    String getDateFormatForAPIFromCommentFormat(String time) {
        return convertDate(time, COMMENT_DATE_FORMAT);
    }

    private String formatDate(String format, int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    private String convertDate(String date, String format) {
        try {
            Date parsed = new SimpleDateFormat(format, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(API_DATE_FORMAT, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
