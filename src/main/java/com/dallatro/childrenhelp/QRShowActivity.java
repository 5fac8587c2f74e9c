/*
 * Shows the device code passed in the launching intent as a QR code image. onCreate reads the
 * code, creates the handler and sets up the title bar, then starts a background thread that
 * encodes the code into a 300 by 300 bitmap. That thread stores the bitmap in qrBitmap and posts
 * message 1, which the handler handles on the main thread by showing the image and closing the
 * progress dialog. The handler must exist before the thread starts, and deviceCode must be read
 * before encoding.
 */
package com.dallatro.childrenhelp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码显示页
 */
public class QRShowActivity extends DefaultActivity {
	
	/**
	 * Text encoded into the QR code; onCreate replaces it with the intent's deviceCode extra,
	 * which is null if the extra is absent.
	 */
	private String deviceCode = "";
	
	private ImageView qrShow_img;
	
	/**
	 * Written by the worker thread and read by initImg only after message 1 arrives; stays null if
	 * encoding failed.
	 */
	Bitmap qrBitmap = null;
	
	Handler QrHandler;
	
	/**
	 * Requested size in pixels of both the bit matrix and the bitmap, so the image is never scaled
	 * after encoding.
	 */
	private int QR_WIDTH = 300;  
	
    private int QR_HEIGHT = 300;  

	/**
	 * 获取deviceCode
	 */
	@SuppressWarnings("static-access")
	private void getDeviceCode() {
		Intent intent = this.getIntent();
		deviceCode = intent.getStringExtra("deviceCode");
	}
	 
	 /**
	  * Encodes deviceCode as UTF-8 into a QR bit matrix and paints it pixel by pixel into a new
	  * bitmap; returns null when encoding throws WriterException.
	  */
	 @SuppressWarnings("deprecation")
	final Bitmap getQrBitmap() {  

	         Bitmap bmp = null; 
	        try {  
	            QRCodeWriter writer = new QRCodeWriter();  
	            writer.encode(deviceCode, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);  
	            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
	            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
	            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
	            BitMatrix matrix = new QRCodeWriter().encode(deviceCode, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
	            // 二维矩阵转为一维像素数组,也就是一直横着排了  
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
	            // Row-major fill: point (x, y) goes to index y * QR_WIDTH + x, so with width 300
	            // the point (5, 2) lands at index 605.
	            for (int y = 0; y < QR_HEIGHT; y++) {  
	                for (int x = 0; x < QR_WIDTH; x++) {  
	                    // Set modules become opaque black and unset ones opaque white.
	                    if (matrix.get(x, y)) {  
	                        pixels[y * QR_WIDTH + x] = 0xff000000;  
	                    }else{
	                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
	                    }
	                }  
	            }  
	            bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
	            // The stride equals QR_WIDTH because each row of the array is exactly one bitmap
	            // row.
	            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
	            return bmp;
	        } catch (WriterException e) {  
	            e.printStackTrace();  
	        }  
	    return bmp;  
	}  

	/**
	 * Handler初始化
	 */
	private void initHandler() {
		// Created on the thread running onCreate, so handleMessage runs there and may touch views.
		QrHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// The image is set before the dialog closes; with a null bitmap the view shows
					// no image.
					initImg();
					progressDialog.dismiss();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}
	
	/**
	 * 初始化图片
	 */
	final void initImg() {
		qrShow_img.setImageBitmap(qrBitmap);
	}

	/**
	 * 初始化内容
	 */
	private void initLayout() {
		qrShow_img = (ImageView) findViewById(R.id.qrshow_img);
		
		progressDialog.setMessage("图片生成中");
		progressDialog.show();
		
		// Encoding runs off the main thread, and the result travels back through qrBitmap and
		// message 1.
		Thread thread = new Thread() {

			@Override
			public void run() {
				qrBitmap = getQrBitmap();
				QrHandler.sendEmptyMessage(1);
			}

		};
		thread.start();
		
	}

	/**
	 * 初始化头部
	 */
	@SuppressWarnings("deprecation")
	private void initTitle() {
		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		Button right = (Button) findViewById(R.id.title_right_btn);

		titleText.setText("二维码");
		right.setVisibility(View.GONE);

		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_qrshow_layout);

		
		// Order matters: the code must be read and QrHandler created before initLayout starts the
		// worker that uses both.
		getDeviceCode();
		initHandler();
		initTitle();
		initLayout();
	}

}
