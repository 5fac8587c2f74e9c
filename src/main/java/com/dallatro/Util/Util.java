package com.dallatro.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util 
{	
	public final static String version = "1.0.2";
	
	public final static int ADDSAFEZONE = 0;
	public final static int UPDATESAFEZONE = 2;
		
	@SuppressLint("SimpleDateFormat")
	public static String getNowData()
	{
		Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDate.format((new Date()));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime()
	{
	    //当前时间
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)); 
	    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    return simpleDate.format((new Date()));
	    
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getSaveNowTime()
	{
	    //当前时间
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)); 
	    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    return simpleDate.format((new Date()));
	    
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getAfterTime(int afterHour)
	{
		 //afterHour小时之前的时间
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)- afterHour);   //得到afterHour小时之前的时间   
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    return sdf.format(cal.getTime());
	}
	
	public static byte[] writeFile(Context context,String fileName, String writestr) 
	{
		byte[] array = null;
		try
		{
	    	FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	    	
	    	array = writestr.getBytes();
	    	
	    	fout.write(array);
	    	fout.close();
		}
		catch(Exception e)
		{

		}
		
		return array;
	}

	public static String readFile(Context context,String fileName) 
	{
		String res = "";
		FileInputStream fin = null;
		
		try
		{
			fin = context.openFileInput(fileName);
			
			int length = fin.available();
			
			byte [] buffer = new byte[length];
			
			fin.read(buffer); 
			
			res = new String(buffer);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fin != null)
			{
				try
				{
					fin.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	
			return res;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String changeTime(String time)
	{
		//秒数转为毫秒数
		long difTime = Long.parseLong(time) * 1000L;
		
		//创建时间格式化
		SimpleDateFormat  sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 
		//转为date类型
		Date date = new Date(difTime); 
		 
		//转为正常格式String类型
		String dateString = sdfFormat.format(date);
		
		return dateString;
	}
	
	public static String getAudioDirPath() 
	{
		//SD卡路径
		String sdpath = Environment.getExternalStorageDirectory().getPath();
		
		File imagePath = new File(sdpath+"/tzmhaudio");
		
		if (!imagePath.exists())
			imagePath.mkdirs();
		
		return imagePath.getPath();
	}
	
	public static int getMsgTtpe(String msgName)
	{
		int result = 0;
		
		if (msgName.equals("auto_loc"))
		{
			//自动定位
			result = 0;
			
		}else if (msgName.equals("normal_loc"))
		{
			//实时定位
			result = 3;
			
		}else if (msgName.equals("urgent_loc"))
		{
			//紧急定位
			result = 0;
			
		}else if (msgName.equals("record_loc"))
		{
			//录音前定位
			result = 0;
			
		}else if (msgName.equals("record"))
		{
			//远程录音
			result = 1;
			
		}else if (msgName.equals("hello_record"))
		{
			//交互录音
			result = 1;
		}else if (msgName.equals("sos_record"))
		{
			//SOS紧急录音
			result = 1;
		}
		else
		{
			result = 3;
		}
		
		return result;
	}
	
	public static String getTitleType(String title)
	{
		String strType = "";
		
		if (title.equals("auto_loc"))
		{
			strType = "自动定位";
		}
		
		if (title.equals("normal_loc"))
		{
			strType = "实时定位";
		}
		
		if (title.equals("urgent_loc"))
		{
			strType = "紧急定位";
		}
		
		if (title.equals("record_loc"))
		{
			strType = "录音前定位";			
		}
		
		if (title.equals("record"))
		{
			strType = "远程监听";
		}
		
		if (title.equals("hello_record"))
		{
			strType = "互动录音";
		}
		
		if (title.equals("sos_record"))
		{
			strType = "SOS紧急录音";
		}
		
		if (title.equals("unk_zone_stay"))
		{
			strType = "陌生地点停留";
		}
		
		if (title.equals("arrive"))
		{
			strType = "到达安全区";
		}
		
		if (title.equals("leave"))
		{
			strType = "离开安全区";
		}
		
		if (title.equals("leave"))
		{
			strType = "离开安全区";
		}
		
		if (title.equals("unk_zone_move"))
		{
			strType = "陌生区域移动";
		}
		
		if (title.equals("low_bat"))
		{
			strType = "低电量";
		}
		
		return strType;
	}
	
	
	//创建响圆形图像的静态方法
	//参数Context context 上下文参数
	//参数int resid  给定图像的ID
	//返回值：Bitmap 经过处理之后的位图对象
	public static Bitmap CircleImage(Context context,int resid){
		//decode source image
		//把图像源进行解码，转为Bitmap的对象
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), resid);
		//get the Size of the image
		
		int size = source.getWidth();
		Paint paint = new Paint();  //画笔
		
		paint.setAntiAlias(true);
		//create a mutable bitmap
		
		//创建一个Bitmap对象
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		
		//create a canvas for drawing
		
		//创建一个画布
		Canvas canvas = new Canvas(result);
		
		//draw a cicrle
		canvas.drawCircle(size/2, size/2, size/2, paint);
		//change the Xfermode
		//取两层图像的交集部分。
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//draw the bitmap
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}
	
	//创建圆角图像的静态方法
		//参数Context context 上下文参数
		//参数int drawable  给定图像的ID
		//返回值：Bitmap 经过处理之后的位图对象
	
	public static Bitmap createCircleImage(Context context,int drawable)
	{  
        Bitmap source = BitmapFactory.decodeResource(context.getResources(),drawable);  
          
       final Paint paint = new Paint();  
       paint.setAntiAlias(true); 
        
       Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);  
        //得到画布  
       Canvas canvas = new Canvas(target);  
      //与源图片同样大小的区域  
       final Rect rect = new Rect(0,0,source.getWidth(),source.getHeight());  
        RectF rectf = new RectF(rect);  
       
       paint.setAntiAlias(true);  
        //最后，绘制一个同样大小的圆角矩形在这个图片上  
       canvas.drawRoundRect(rectf, 20, 20, paint);  
       //设置两幅图相交的模式。  
       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(source, rect, rect, paint);  
       return target;
    }
	
}
