/*
 * Builds the body of a contact sync HTTP post: a "BEGIN[[" block of key=value header lines taken
 * from Auth and the action code, then an optional payload, then a closing "]]END". writeTo picks
 * the format. Verify requests and actions other than 2, 3, 4 and 5 go out as UTF-8 text. The other
 * sync actions go out as gzip holding the header followed by the bytes of mFile. Each constructor
 * sets the one payload field (mFile, mContact, mData, property or mVerify) that writeTo later
 * reads for its action. createPostBufferEx builds a fuller header variant and is not called by
 * writeTo.
 */
package com.chinamobile.icloud.im.sync.platform;

import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.icloud.im.sync.util.LogUtils;
import com.chinamobile.icloud.im.sync.util.http.entity.ContentProducer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

public class SyncContentProducer implements ContentProducer {
	
	private static final int IO_BUFFER_SIZE = 4096;
	private int mAction;
	private Auth mAuth;
	private File mFile;
	private boolean mVerify;
	private String mContact;
	private List<?> mData;
	private boolean isData=false;
	private VCardProperty property;
	LogUtils log = new LogUtils();
	
	public SyncContentProducer(int action, Auth auth) {
		super();
		this.mAction = action;
		this.mAuth = auth;
	}

	/**
	 * Only this constructor sets property, and writeTo reads it unchecked for action 20, so action
	 * 20 must be built through here.
	 */
	public SyncContentProducer(int action, Auth auth, VCardProperty property) {
		super();
		this.property = property;
		this.mAction = action;
		this.mAuth = auth;
	}
	public SyncContentProducer(int action, Auth auth, File file) {
		this(action, auth);
		mFile = file;
	}
	
	public SyncContentProducer(int action, Auth auth, String contact) {
		this(action, auth);
		mContact = contact;
	}
	
	
	public SyncContentProducer(int action, Auth auth, List<?> contacts) {
		this(action, auth);
		mData = contacts;
	}
	
	/**
	 * With verify true, writeTo always takes the text path and skips any file; actions 2, 4, 5, 13
	 * and 14 then send cmd=init.
	 */
	public SyncContentProducer(int action, Auth auth, boolean verify) {
		this(action, auth);
		mVerify = verify;
	}

	/**
	 * Header lines end in a blank line that separates them from the payload; for example action 4
	 * without verify yields action=upload and cmd=send_data.
	 */
	public String createPostBuffer(int action, Auth auth) {
		StringBuffer sb = new StringBuffer();
		sb.append("BEGIN[[\n");
		sb.append("user_id=");
		sb.append(auth.getUserId() + "\n");
		sb.append("client_id=4\n");
		sb.append("device_id=");
		sb.append(auth.getDeviceId() + "\n");
		sb.append("from=");
		// A null channel id leaves "from=" with an empty value instead of the text "null".
		sb.append(auth.getChannelId() == null ? "\n" : auth.getChannelId() + "\n");		
		// Codes with no case here, such as 15, add no action or cmd line, so the header holds only
		// identity and session fields.
		switch (action) {
		case 2:
			if (mVerify) {
				sb.append("action=");
				sb.append("sync\n");
				sb.append("cmd=init\n");
			} else {
				sb.append("action=");
				sb.append("sync\n");
				sb.append("cmd=send_data\n");
			}
			break;
		case 4:
			if (mVerify) {
				sb.append("action=");
				sb.append("sync\n");
				sb.append("cmd=init\n");
			} else {
				sb.append("action=");
				sb.append("upload\n");
				sb.append("cmd=send_data\n");
			}
			break;
		case 5:
			if (mVerify) {
				sb.append("action=");
				sb.append("sync\n");
				sb.append("cmd=init\n");
			} else {
				sb.append("action=");
				sb.append("download\n");
				sb.append("cmd=send_data\n");
			}
			break;
		// Quick sync ignores mVerify and sends the enable flag as 1 or 0, with null sign or token
		// written as empty values.
		case 3:
			sb.append("action=");
			sb.append("qsync\n");
			sb.append("sync_sign=");
			sb.append(auth.getSyncSn() == null ? "\n" : auth.getSyncSn() + "\n");
			sb.append("enable_sync=");
			sb.append("" + (auth.getEnableSync() ? 1 : 0) + "\n");
			sb.append("sync_token=");
			sb.append(auth.getToken() == null ? "\n" : auth.getToken() + "\n");
			sb.append("cmd=send_data\n");
			break;
		case 11:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=queryMcloud");
			sb.append("\n");
			break;
		case 20: {
			sb.append("action=ack\n");
			sb.append("cmd=send_data\n");
			sb.append("sync_token=");
			sb.append(auth.getToken() == null ? "\n" : auth.getToken() + "\n");
			break;
		}
		// Actions 13 and 14 differ only in the action name; both honour mVerify for the cmd value.
		case 13:
		case 14:
			sb.append("action=");
			sb.append(action == 13 ? "upload\n" : "deleteMcloud\n");
			sb.append("cmd=");
			sb.append(mVerify ? "init\n" : "send_data\n");
			break;
		default:
			break;
		}
		// Only one session key is written: a non-empty mContact_session wins, otherwise session=
		// is used, and a null session is concatenated as "null".
		if (!TextUtils.isEmpty(auth.getmContact_session())) {
			sb.append("mcontact_session=");
			sb.append(auth.getmContact_session());
			sb.append("\n");
		} else {
			sb.append("session="); 
			sb.append(auth.getSession() + "\n");
		}
		sb.append("\n");
		log.i(sb.toString());
		return sb.toString();
	}
	
	/**
	 * Unlike createPostBuffer, nullable fields such as user id, username and imei are appended
	 * as-is, so a null shows up as "null". A missing apk version falls back to
	 * ContactManager.getVersion(null).
	 */
	public String createPostBufferEx(int action, Auth auth) {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN[[");
		sb.append("\n");
		sb.append("user_id_139=");
		sb.append(auth.getUserId());
		sb.append("\n");
		sb.append("user_id=");
		sb.append(auth.getUserId());
		sb.append("\n");
		sb.append("user=");
		sb.append(auth.getUsername());
		sb.append("\n");
		sb.append("imei=");
		sb.append(auth.getImei());
		sb.append("\n");
		sb.append("brand=");
		sb.append(Build.BRAND);
		sb.append("\n");
		sb.append("model=");
		sb.append(Build.MODEL);
		sb.append("\n");
		sb.append("os=");
		sb.append(Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append("type=android_beta");
		sb.append("\n");
		sb.append("platform=mcontact");
		sb.append("\n");
		sb.append("client_id=4");
		sb.append("\n");
		sb.append("version=");
		sb.append(TextUtils.isEmpty(auth.getApkVersion()) ? ContactManager.getVersion(null) : auth.getApkVersion());
		sb.append("\n");
		sb.append("from=");
		sb.append(ContactManager.getInstance().getFrom());
		sb.append("\n");
		// uuid is sent only when a device id exists, and syncSn only for auto sync.
		if (auth.getDeviceId() != null) {
			sb.append("uuid=");
			sb.append(auth.getDeviceId());
			sb.append("\n");
		}
		if (auth.isAutoSync()) {
			sb.append("syncSn=");
			sb.append(auth.getSyncSn());
			sb.append("\n");
		}
		sb.append("token=");
		sb.append(auth.getToken() == null ? "" : auth.getToken());
		sb.append("\n");
		sb.append("aoi_token=");
		sb.append(auth.getAoiToken() == null ? "" : auth.getAoiToken());
		sb.append("\n");
		sb.append("sendSms=no");
		sb.append("\n");
		switch (action) {
		case 4:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=uploadMcloud");
			sb.append("\n");
			break;
		case 5:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=downloadMcloud");
			sb.append("\n");
			break;
		case 2:
			sb.append("update=noClearDiff");
			sb.append("\n");
			sb.append("action=syncMcloud");
			sb.append("\n");
			break;
		case 3:
			sb.append("update=noClearDiff");
			sb.append("\n");
			sb.append("action=qsyncMcloud");
			sb.append("\n");
			// Here the flag is written as true or false, not the 1 or 0 used by createPostBuffer.
			sb.append("enableSync="+auth.getEnableSync());
			sb.append("\n");
			break;
		case 11:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=queryMcloud");
			sb.append("\n");
			break;
		case 14:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=deleteMcloud");
			sb.append("\n");
			break;
		case 13:
			sb.append("update=noClearDiff");
			sb.append("\n");
			sb.append("action=upload");
			sb.append("\n");
			break;
		case 15:
			sb.append("update=ClearDiff");
			sb.append("\n");
			sb.append("action=replace");
			sb.append("\n");
			break;
		case 20:
			sb.append("action=ack");
			sb.append("\n");
			break;
		default:
			break;
		}
		// cmd is added for every action, including ack and unknown codes.
		sb.append("cmd=");
		sb.append(mVerify ? "init" : "send_data");
		sb.append("\n");
		// Both session lines may appear, each followed by its own blank line.
		if(!TextUtils.isEmpty(auth.getSession())){
			sb.append("session=");
			sb.append(auth.getSession());
			sb.append("\n");
			sb.append("\n");
		}
		if(!TextUtils.isEmpty(auth.getmContact_session())){
			sb.append("mcontact_session=");
			sb.append(auth.getmContact_session());
			sb.append("\n");
			sb.append("\n");
		}
		return sb.toString();
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		log.i("writeTo:");
		// The text path covers verify requests and every action except 2, 3, 4 and 5, which are
		// sent gzipped from mFile.
		if (mVerify
				|| (mAction != 2
						&& mAction != 5
						&& mAction != 4&& mAction != 3)) {
			OutputStreamWriter writer = new OutputStreamWriter(out,"UTF-8");
			writer.write(createPostBuffer(mAction, mAuth));
			// Actions 13 and 15 send mContact verbatim between JSON markers, while 14 serialises
			// mData through JSONArray. A null payload sends only the header and the terminator.
			if (mAction == 13 && mContact!=null) {
				if (mContact != null) {
					writer.write("BEGIN:JSON");
					writer.write(mContact);
					writer.write("\n");
					writer.write("END:JSON");
					writer.write("\n");
				}
			}else if (mAction == 14 && mData!=null) {
				if (mData != null) {
					writer.write("BEGIN:JSON");
					JSONArray array = new JSONArray(mData);
					writer.write(array.toString());
					writer.write("\n");
					writer.write("END:JSON");
					writer.write("\n");
				}
			}else if (mAction == 15 && mContact!=null) {
				if (mContact != null) {
					writer.write("BEGIN:JSON");
					writer.write(mContact);
					writer.write("\n");
					writer.write("END:JSON");
					writer.write("\n");
				}
			} else if (mAction == 20) {
				writer.write("BEGIN:MAP\n");
				if (property.getNewContacts() != null) {
					for (RawContact rawContact : property.getNewContacts()) {
						log.i(rawContact.getMApItem());
						writer.write(rawContact.getMApItem());
					}
				}
				if (property.getUpdateContacts() != null) {
					for (RawContact rawContact : property.getUpdateContacts()) {
						writer.write(rawContact.getMApItem());
					}
				}
				if (property.getDeleteContacts() != null) {
					for (RawContact rawContact : property.getDeleteContacts()) {
						writer.write(rawContact.getMApItem());
					}
				}
				writer.write("END:MAP\n");
			}
			// flush without close leaves closing the stream to the caller.
			writer.write("]]END");
			writer.flush();
		} else{
			// Sync actions send the header and the vCard file gzip-compressed
			final GZIPOutputStream gzos = new GZIPOutputStream(
					new BufferedOutputStream(out));
			BufferedInputStream in = null;
			// When mFile is null, this branch writes no bytes at all.
			if (mFile != null) {
				// getBytes uses the platform default charset, while the text path names UTF-8
				// explicitly.
				gzos.write(createPostBuffer(mAction, mAuth).getBytes());

				FileInputStream fis = new FileInputStream(mFile);
				try {
				// available() sizes both the buffer and each read, and the loop repeats until read
				// returns -1. An empty file skips the copy, so the body is only the header and
				// "]]END".
				final int available = fis.available();
				if (available > 0) {
					final byte[] b = new byte[fis.available()];
					in = new BufferedInputStream(fis, available);
					int count;
					while ((count = in.read(b, 0, available)) != -1) {
						gzos.write(b, 0, count);
					}
				}
				gzos.write("]]END".getBytes());
				if (in != null) {
					in.close();
				}
				} finally {
					fis.close();
				}

				// Closing the gzip stream writes its trailer and also closes the wrapped output
				// stream.
				gzos.flush();
				gzos.close();
			}
		}
	}
}
