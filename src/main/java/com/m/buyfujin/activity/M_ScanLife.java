/*
 * Takes a photo with the camera app, reads a QR code from the returned thumbnail, and hands the
 * decoded text and the picture as PNG bytes to M_ScanShow. The camera is launched once on first
 * creation, and the screen finishes after the camera result whether or not a code was found.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * 扫码收货：拍照识别二维码，结果交给 M_ScanShow
 */
public class M_ScanLife extends Activity {

	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen keeps waiting for the earlier camera result instead of opening the
		// camera a second time.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			// With no output file requested, the capture intent returns only a small thumbnail
			// bitmap under the "data" extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String text = bitmap == null ? null : decode(bitmap);
			if (text == null) {
				Toast.makeText(this, "未识别到二维码，请重新扫描", Toast.LENGTH_SHORT).show();
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect; the resulting
				// bytes travel inside the intent extra.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				Intent intent = new Intent(this, M_ScanShow.class);
				intent.putExtra("txtResult", text);
				intent.putExtra("bitmapResult", out.toByteArray());
				startActivity(intent);
			}
		}
		// Finishes on cancel and on a failed decode too, so the user is taken back to the previous
		// screen.
		finish();
	}

	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			// TRY_HARDER makes the reader spend more time searching, which helps with a
			// low-resolution thumbnail; any ReaderException, whether not found, checksum or
			// format, turns into null.
			Result result = new QRCodeReader().decode(image,
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
