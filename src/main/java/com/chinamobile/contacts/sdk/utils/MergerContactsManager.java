/*
 * Finds duplicate contacts in the Android contacts provider and merges them.
 * processDuplicateContacts reads name, phone, email, group and photo rows for each raw contact,
 * normalizes names and numbers, groups contacts by canonical name and by the last 11 digits of
 * each number, and passes the resulting maps to an OnProcessCompletedListener before clearing
 * them. A caller then picks groups and calls mergerDuplicateContact or
 * mergerDuplicateContactReturnUri. These load every raw contact in full through loadContact, fold
 * them into one RawContact with mergerRawContact, insert it and delete the originals. The
 * singleton must be created with init before getInstance is called, and the isDoing and isCancel
 * fields are the state shared between a running scan and cancel.
 */
package com.chinamobile.contacts.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.contacts.sdk.model.CapacityContact;
import com.chinamobile.icloud.im.sync.model.EmailKind;
import com.chinamobile.icloud.im.sync.model.EventKind;
import com.chinamobile.icloud.im.sync.model.GroupMembershipKind;
import com.chinamobile.icloud.im.sync.model.IdentityKind;
import com.chinamobile.icloud.im.sync.model.ImKind;
import com.chinamobile.icloud.im.sync.model.NoteKind;
import com.chinamobile.icloud.im.sync.model.OrganizationKind;
import com.chinamobile.icloud.im.sync.model.PhoneKind;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.icloud.im.sync.model.RelationKind;
import com.chinamobile.contacts.sdk.model.SimpleRawContact;
import com.chinamobile.icloud.im.sync.model.SipAddressKind;
import com.chinamobile.icloud.im.sync.model.StructuredPostalKind;
import com.chinamobile.icloud.im.sync.model.WebsiteKind;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通讯录合并管理器
 */
public class MergerContactsManager {
	public static final  String TAG = "MergerContactsManager";
	/**
	 * Set by cancel and polled between steps of processDuplicateContacts; each poll that finds it
	 * true resets it and isDoing to false before returning.
	 */
	private boolean isCancel = false;
	/**
	 * True while processDuplicateContacts runs; a second call made while it is set is refused
	 * through OnProcessException, and cancel does nothing unless it is set.
	 */
	private boolean isDoing;
	/**
	 * Supplies the ContentResolver for every query and write, and the context for pinyin setup,
	 * batch operations and ringtone lookup.
	 */
	private Context mContext;
	/**
	 * Created by the first successful init; later init calls keep that instance and ignore their
	 * context.
	 */
	private static MergerContactsManager mInstance;
	/**
	 * Receives the result maps or an error message; when it is null, results and errors are
	 * dropped without notice.
	 */
	private OnProcessCompletedListener mListener;
	/**
	 * Notified when a scan stops because of a cancel request; replaced on each cancel call made
	 * while a scan runs.
	 */
	OnCancelListener mCancelListener;

	/**
	 * 设置处理通讯录完成的回调
	 * 
	 * @param listener
	 */
	public void setOnProcessCompletedListener(
			OnProcessCompletedListener listener) {
		mListener = listener;
	}


	/**
	 * Rejects a null context with NullPointerException; the pinyin library is set up once, when
	 * the singleton is built.
	 */
	private MergerContactsManager(Context mContext) {
		if (mContext == null) {
			throw new NullPointerException("context is null");
		}
		this.mContext = mContext;
		// 初始化拼音库
		PinyinUtils.init(this.mContext);
	}

	/**
	 * If the constructor throws for a null context, mInstance stays null, so a later init with a
	 * valid context can still succeed.
	 */
	public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new MergerContactsManager(context);
		}
	}

	/**
	 * Throws NullPointerException instead of returning null when init has not yet succeeded.
	 */
	public static MergerContactsManager getInstance() {
		if (mInstance == null) {
			throw new NullPointerException("are you ready call init?");
		}
		return mInstance;
	}

	/**
	 * 对CapacityContact进行排序
	 * @param list
	 */
	public void sort1(List<CapacityContact> list) {
		// Sorts in place by each contact's pinyin, using a Chinese-locale Collator.
		Collections.sort(list, new NameSortComparator1());
	}
	
	private static class NameSortComparator1 implements Comparator<CapacityContact> {
		/**
		 * Any exception, such as a null pinyin, is printed and the pair is treated as equal (0)
		 * instead of propagating out of the sort.
		 */
		public int compare(CapacityContact o1, CapacityContact o2) {
			int result = 0;
			try {
				result = Collator.getInstance(Locale.CHINESE).compare(o1.getPinyin(), o2.getPinyin());  
			} catch (Exception ex) {
                ex.printStackTrace();
			}
			return result;  
		}
	} 
	
	
	/**
	 * 对List<List<SimpleRawContact>>进行排序
	 * @param list
	 */
	public void sort2(List<List<SimpleRawContact>> list) {	
		// Sorts groups by the pinyin of each group's first contact.
		Collections.sort(list, new NameSortComparator2());
	}
	
		
	
	/**
	 * 按第一个联系人的拼音对List<SimpleRawContact>进行比较
	 */
    private static class NameSortComparator2 implements Comparator<List<SimpleRawContact>> {
		/**
		 * Only element 0 of each list is compared; an empty list throws IndexOutOfBoundsException,
		 * which is caught, so that pair compares equal.
		 */
		public int compare(List<SimpleRawContact> o1, List<SimpleRawContact> o2) {
			int result = 0;
			try {
				result = Collator.getInstance(Locale.CHINESE).compare(o1.get(0).getPinyin(), o2.get(0).getPinyin());  
			} catch (Exception ex) {
                ex.printStackTrace();
			}
			return result;  
		}
	} 

    /**
	 * 比较电话号码相同，但名字不同的数据以拼音排序
	 * @param mAlgorithmPhoneContacts 相同用户key为电话号码
	 * @param mAlgorithmDuplicateContacts 重复用户key为名字
	 */
	private void compareDataByName(HashMap<String, CapacityContact> mAlgorithmPhoneContacts,
			HashMap<String, List<SimpleRawContact>> mAlgorithmDuplicateContacts) {
		// The values are copied, sorted by pinyin and written back into the cleared map keyed by
		// getName(), so afterwards the keys are contact names whatever they were before. Two
		// contacts with the same name leave only the one that comes later in sorted order.
		ArrayList<CapacityContact> mAlgorithmPhoneContactsList = new ArrayList<CapacityContact>(mAlgorithmPhoneContacts.values());
		Collections.sort(mAlgorithmPhoneContactsList, new NameSortComparator1());
		// 重写算法列表的内容，重新排列
		mAlgorithmPhoneContacts.clear();
		for (int i = 0; i < mAlgorithmPhoneContactsList.size(); i++) {
			CapacityContact capacityContact = mAlgorithmPhoneContactsList.get(i);
			mAlgorithmPhoneContacts.put(capacityContact.getName(), capacityContact);
		}

		// 重复联系人列表按拼音排序
		ArrayList<List<SimpleRawContact>> mDuplicateContactsList = new ArrayList<List<SimpleRawContact>>(mAlgorithmDuplicateContacts.values());
		// Only a sorted copy is built here, and it is used just for logging;
		// mAlgorithmDuplicateContacts itself is unchanged. Each group must be non-empty or get(0)
		// throws.
		Collections.sort(mDuplicateContactsList, new NameSortComparator2());
		for(int i = 0; i < mDuplicateContactsList.size(); i++) {
			Log.e(TAG, "simpleRawContacts:" + mDuplicateContactsList.get(i).get(0).getName()+" | pinyin:"+mDuplicateContactsList.get(i).get(0).getPinyin());
		}

	}

	/**
	 * 遍历得过滤出不完整数据
	 * @param mPhoneContacts 相同用户
	 * @param incompletedContacts 过滤出是不完整数据
	 */
	private void filterIncompleteContactData(HashMap<Long, CapacityContact> mPhoneContacts,
			HashMap<Long, CapacityContact> incompletedContacts) {
		// 过滤不完整数据
		List<CapacityContact> capacityContacts = new ArrayList<CapacityContact>();
		// The loop walks a copy of the values; the input map is only read.
		capacityContacts.addAll(mPhoneContacts.values());
		for (int i = 0; i < capacityContacts.size(); i++) {
			//取消获取
			if(isCancel){
				if(null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}
			CapacityContact capacityContact2 = capacityContacts.get(i);
			// Contacts judged incomplete are collected by raw contact id; complete ones are
			// skipped.
			if (isIncompleteData(capacityContact2)) {
				//不完整数据.
				incompletedContacts.put(capacityContact2.getRawContactId(), capacityContact2);
				continue;
			}
		}
	}
	/**
	 * 
	 * @param capacityContact2 计算出获取是不完整数据
	 * @return
	 */
	private boolean isIncompleteData(CapacityContact capacityContact2) {
		// 没有号码的联系人视为不完整数据
		Boolean flag = true;
		// A contact with no numbers stays incomplete (true). Otherwise it is incomplete when the
		// min-match form of its name from PhoneNumUtilsEx is empty or equals the min-match form of
		// any of its numbers, as when the name is the contact's own number.
		if(!capacityContact2.getMobile().isEmpty()) {
			flag = false;
			for (String string : capacityContact2.getMobile()) {
				String min_val = PhoneNumUtilsEx.getMinMatchNumber(string);
				String name_val = PhoneNumUtilsEx.getMinMatchNumber(capacityContact2.getName());
				if (TextUtils.isEmpty(name_val) || name_val.equals(min_val)) {
					flag = true;
					break;
				}	
			}	
		}
		return flag;
	}




	/**
	 * Runs the whole scan synchronously on the calling thread: read rows, flag incomplete
	 * contacts, group by name and by number, prune the groups, then report. Every path except the
	 * initial refusal leaves isDoing false; the refusal leaves the running scan's flag untouched.
	 */
	public void processDuplicateContacts() {
		// A concurrent call is refused with a message and a null exception instead of starting a
		// second scan.
		if(isDoing){
			if(null != mListener) {
				mListener.OnProcessException("is doing...", null);
			}
			return;
		}
		isDoing = true;
		// 相同电话号码和联系人列表， key:毫秒级的电话号码
		HashMap<String, List<SimpleRawContact>> mAlgorithmPhoneContacts = new HashMap<String, List<SimpleRawContact>>();
		// 重复联系人列表，key:联系人名字
		HashMap<String, List<SimpleRawContact>> mAlgorithmDuplicateContacts = new HashMap<String, List<SimpleRawContact>>();
		// 重复且合并用户列表，key：联系人名字
		HashMap<String, CapacityContact> mDuplicateContactsMerger = new HashMap<String, CapacityContact>();
		// 重复且合并用户ID列表，key：联系人名字
		HashMap<String, List<Long>>	mIdContactsMerger = new HashMap<String, List<Long>>();
		// 不完整数据的列表，key:raw contact id
		HashMap<Long, CapacityContact> mIncompletedContacts = new HashMap<Long, CapacityContact>();
		// 所有读取到的联系人，key:raw contact id
		HashMap<Long, CapacityContact> mPhoneContactsList = new HashMap<Long, CapacityContact>();
		// 和name相同的联系人列表，key为联系人的名字
		HashMap<String, List<CapacityContact>> mNameContactsFilter = new HashMap<String, List<CapacityContact>>();
		// Columns needed to build a CapacityContact: the raw id, the mimetype, data1 to data3 and
		// the photo blob.
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Data._ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.DATA1,
				ContactsContract.CommonDataKinds.Phone.DATA2,
				ContactsContract.CommonDataKinds.Phone.DATA3,
				ContactsContract.CommonDataKinds.Photo.PHOTO,
				ContactsContract.Data.SYNC1 };
		
		// The selection keeps raw contacts with deleted=0 whose account_type is null or differs
		// from every SIM argument, and whose display_name is in the set of all raw contact display
		// names. In SQL that last test drops only rows whose display_name is NULL.
		String[] whereParams =  ContactAccessor.getSimSelectionArgs();
		String selection = "raw_contact_id in("
				+ "SELECT _id  FROM raw_contacts WHERE "
				+ "(" + getSelectionSIM(false, whereParams)+ " AND "
				+ "display_name in "
				+ "(SELECT display_name from  raw_contacts GROUP BY display_name"
				+ ")))";

		ContentResolver resolver = mContext.getContentResolver();
		/**
		 * 记录姓名和联系人的匹配表
		 * */
		HashMap<String, String> mNameRawID = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// On API level 20 and below, the raw contact filter is sent as a subquery inside one
			// Data query. On later levels it runs in two steps: fetch the matching raw contact
			// ids, then query Data with a literal comma-separated id list.
			if (Build.VERSION.SDK_INT <= 20) {
				cursor = resolver.query(uri, projection, selection, whereParams, null);
			} else {
				String methodSelection = getSelectionSIM(false, whereParams);
				methodSelection += " AND display_name in "
						+ "(SELECT display_name from  raw_contacts GROUP BY display_name)";
				Log.e("MergerContactsManager", "SELECTION:" + methodSelection);
				cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, methodSelection, whereParams, null);
				StringBuilder stringBuilder = new StringBuilder();
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// Builds text such as "12,15,"; the trailing comma is cut below, giving
						// "12,15".
						stringBuilder.append((cursor.getLong(0)+","));
					} while (cursor.moveToNext());
					String substring = stringBuilder.substring(0, stringBuilder.length() - 1);
					// The id cursor is closed before the variable is reused for the Data query. If
					// no ids came back, that cursor stays assigned, moveToFirst below fails, and
					// finally closes it.
					cursor.close();
					if (!TextUtils.isEmpty(substring)) {
						cursor = resolver.query(uri, projection, " raw_contact_id in ("+substring+" )", null, null);
					} else {
						cursor = null;
					}
				}
			}
			if(null != cursor && cursor.moveToFirst()) {
				do {
					// The cancel check runs once per Data row; returning from inside try still
					// closes the cursor in finally.
					if(isCancel){
						if(null != mCancelListener) {
							mCancelListener.onCancelFinish();
						}
						this.isCancel = false;
						this.isDoing = false;
						return;
					}
					// Rows of one raw contact may arrive in any order, so the CapacityContact is
					// looked up or created for each row and filled in piece by piece.
					long rawID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					// 以raw id为标识记录联系人
					CapacityContact aContact = null;
					if(mPhoneContactsList.containsKey(rawID)) {
						aContact = mPhoneContactsList.get(rawID);
					} else {
						aContact = new CapacityContact();
						HashSet<String> phones = new HashSet<String>();
						HashSet<String> emails = new HashSet<String>();
						HashSet<String> groups = new HashSet<String>();
						aContact.getMobile().addAll(phones);
						aContact.getEmail().addAll(emails);
						aContact.getGroups().addAll(groups);
						mPhoneContactsList.put(rawID, aContact);
					}
					aContact.setRawContactId(rawID);
					int dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
					String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
					// For a name row, data1 is the name. mNameRawID maps a space-free form of each
					// name to the form later used as canonical: a name without spaces always maps
					// to itself, and a name with spaces is stored under its spaces-removed key
					// only when that key is still free. Thus "Li Lei" then "LiLei" ends with
					// LiLei→LiLei, and "LiLei" then "Li Lei" also ends with LiLei→LiLei.
					if(mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
						if(null != cursor.getString(dataIndex)) {
							if (!cursor.getString(dataIndex).contains(" ") &&
									(mNameRawID.get(cursor.getString(dataIndex)) == null || !(mNameRawID.get(cursor.getString(dataIndex))).equals(cursor.getString(dataIndex)))) {
								// 存储未去空格的名字,且不重复
								mNameRawID.put(cursor.getString(dataIndex), cursor.getString(dataIndex));
							} else if (cursor.getString(dataIndex).contains(" ") && mNameRawID.get(cursor.getString(dataIndex).replace(" ", "")) == null) {
								// 名字去掉所有空格存储
								mNameRawID.put(cursor.getString(dataIndex).replace(" ", ""), cursor.getString(dataIndex));
							}
							aContact.setDisplayName(cursor.getString(dataIndex));
						}
						// setName runs even for a null data1 while setDisplayName is skipped, so a
						// null name leaves displayName unset, and the grouping loop below then
						// skips the contact.
						aContact.setName(cursor.getString(dataIndex));
					} else if(mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
						// 号码为空则跳过
						if(null == cursor.getString(dataIndex)){
							// In a do-while, continue jumps to the moveToNext condition, so the
							// cursor still advances past the skipped row.
							continue;
						}
						String phoneStr = cursor.getString(dataIndex);
						// Normalization example: "+86 138-1234-5678" loses dashes and spaces to
						// become "+8613812345678", then the three-character +86 prefix is cut,
						// leaving "13812345678".
						phoneStr = phoneStr.replace("-", "");
						phoneStr = phoneStr.replace(" ", "");//去掉-及空格
						int l = getExsitsPrefixPhoneLength(phoneStr);
						phoneStr = phoneStr.substring(l, phoneStr.length());
						aContact.getMobile().add(phoneStr);
					} else if(mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
						if(null == cursor.getString(dataIndex)){
							continue;
						}
						aContact.getEmail().add(cursor.getString(dataIndex));
					} else if(mimetype.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
						if(null == cursor.getString(dataIndex)){
							continue;
						}
						aContact.getGroups().add(cursor.getString(dataIndex));
					} else if(mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
						// Photo presence is stored as 1 and the raw blob kept; the name-grouping
						// step uses a non-null blob to decide which repeat to keep.
						aContact.setHasPhoto(1);
						aContact.setData(cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
					}
				} while(cursor.moveToNext());
			}		
		} catch(Exception e) {
			// Any read failure is reported with its exception, and the scan ends with isDoing
			// reset; nothing partial reaches OnProcessCompleted.
			e.printStackTrace();
			if(null != mListener) {
				mListener.OnProcessException("Read Duplicate Contact Error.", e);
			}
			this.isDoing = false;
			return;
		} finally {
			if(null != cursor)
				cursor.close();
			cursor = null;
		}
		
		
		// 过滤不完整数据
		filterIncompleteContactData(mPhoneContactsList, mIncompletedContacts);
		// filterIncompleteContactData clears isDoing only when it was cancelled, so this check is
		// how a cancel there stops the rest of the scan.
		if (!isDoing) {
			return;
		}
		// 遍历获取和phone相同的联系人
		for(Long id :mPhoneContactsList.keySet()) {

			//取消获取
			if(isCancel){
				if(null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}

			CapacityContact aContact = mPhoneContactsList.get(id);
			// Contacts without a display name join neither name groups nor phone groups.
			if(TextUtils.isEmpty(aContact.getDisplayName())){
				continue;
			}
			/**
			 * 去空格之后相同的名字
			 * */
			boolean longestName = false;
			// The canonical name is looked up in mNameRawID by the spaces-removed display name. If
			// the stored form equals this contact's own name, longestName puts the contact first
			// in its name group; otherwise the contact is renamed to the stored form, so "Li Lei"
			// and "LiLei" land in the same group.
			String mapContact = aContact.getDisplayName();
			if(mNameRawID.get(mapContact.replace(" ", "")) != null){
				if (mapContact.equals(mNameRawID.get(mapContact.replace(" ", "")))) {
					longestName = true;
				} else {
					/**
					 * 存储最长，未去空格的名字
					 * */
					mapContact = mNameRawID.get(mapContact.replace(" ", ""));
				}
				aContact.setDisplayName(mapContact);
				aContact.setName(mapContact);
			}
			List<CapacityContact> filterContactValues = null;
			if(mNameContactsFilter.containsKey(mapContact)){
				filterContactValues = mNameContactsFilter.get(mapContact);
				if(longestName) {
					filterContactValues.add(0, aContact);
				} else {
					filterContactValues.add(aContact);
				}
			} else {
				filterContactValues = new ArrayList<CapacityContact>();
				filterContactValues.add(aContact);
				mNameContactsFilter.put(mapContact, filterContactValues);
			}

			// Each number is keyed by its last 11 digits from onlyKeepDigits, so the same number
			// with and without a country code shares one key. A contact with two numbers that
			// reduce to the same key is added to that list twice; the pruning loop below drops the
			// extra copy.
			HashSet<String> phones = aContact.getMobile();
			if(phones != null) {
				List<SimpleRawContact> simpleRawContacts = null;
				for(String phone : phones) {
					if(TextUtils.isEmpty(phone)){
						continue;
					}
					String min_val = onlyKeepDigits(phone, true);
					if(mAlgorithmPhoneContacts.containsKey(min_val)) {
						simpleRawContacts = mAlgorithmPhoneContacts.get(min_val);
					} else {
						simpleRawContacts = new ArrayList<SimpleRawContact>();
						mAlgorithmPhoneContacts.put(min_val, simpleRawContacts);
					}
					simpleRawContacts.add(aContact);
				}
			}		
		}

		// 去除重复项，按电话号码分组
		ArrayList<String> mAlgorithmPhoneContactsKeyList = new ArrayList<String>(mAlgorithmPhoneContacts.keySet());
		// Raw ids already placed in a phone group. It spans all keys, so each raw contact ends up
		// in at most one phone group.
		HashSet<Long> list4 = new HashSet<Long>();
		for (int i = 0; i < mAlgorithmPhoneContactsKeyList.size();i++) {
			if (isCancel) {
				// 取消获取
				if (null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}
			List<SimpleRawContact> simpleRawContacts = mAlgorithmPhoneContacts.get(mAlgorithmPhoneContactsKeyList.get(i));
			int size = simpleRawContacts.size();
			// Keys held by only one entry or by more than ten are dropped, and the size is taken
			// before duplicate ids are removed. Example: key A holds ids [1,2] and key B holds
			// [2,3]; if A is visited first, A keeps [1,2], while B loses 2, falls to [3] and is
			// dropped.
			if(size > 10 || size <=1) {
				mAlgorithmPhoneContacts.remove(mAlgorithmPhoneContactsKeyList.get(i));
			} else {
				// 去除重复的信息
				for(int j = 0; j < simpleRawContacts.size(); j++) {
					if (!list4.add(simpleRawContacts.get(j).getRawContactId())) {
						// j-- offsets the shift after remove, so the element that moved into slot
						// j is also checked.
						simpleRawContacts.remove(j);
						j--;
					}
				}
				if (simpleRawContacts.size() <= 1) {
					mAlgorithmPhoneContacts.remove(mAlgorithmPhoneContactsKeyList.get(i));
				}
			}
		}



		// Name groups: hashSet relies on CapacityContact's equals and hashCode, so only entries
		// that compare equal count as repeats, not entries that merely share a name.
		Iterator<String> iter = mNameContactsFilter.keySet().iterator();
		while (iter.hasNext()) {

			if (isCancel) {
				// 取消获取
				if (null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}

			boolean descKeep =false;
			Map<CapacityContact, Long> fiterNameRawID = new HashMap<CapacityContact, Long>();
			HashSet<CapacityContact> hashSet = new HashSet<CapacityContact>();
			List<SimpleRawContact> simpleRawContacts = new ArrayList<SimpleRawContact>();
			List<Long> mergerContactsID = new ArrayList<Long>();
			String name = iter.next();
			List<CapacityContact> values = mNameContactsFilter.get(name);
			// A name held by a single contact has nothing to merge.
			if (values.size() < 2) {
				continue;
			}
			int leng = values.size();
			CapacityContact finalObject = null;
			CapacityContact descObject = null;
			for (int i = 0; i < leng; i++) {
				CapacityContact object2 = values.get(i);
				// descObject ends as the last entry in the group that has photo data.
				if(object2.getData() != null){
					descObject = object2;
				}
				// fiterNameRawID keeps the raw id of the first entry of each equal set; a later
				// equal entry finds the key already present and leaves it.
				if (!hashSet.contains(object2)) {
					fiterNameRawID.put(object2, object2.getRawContactId());
				}
				// A repeat goes into mDuplicateContactsMerger, where the last repeat wins, and its
				// raw id goes into mergerContactsID. The first entry of each equal set goes into
				// simpleRawContacts.
				if (!hashSet.add(object2)) {
					mDuplicateContactsMerger.put(name, object2);
					descKeep = true;
					mergerContactsID.add(object2.getRawContactId());
					finalObject = object2;
				} else {
					// 不重复的才存mAlgorithmDuplicateContacts,避免重复合并
					simpleRawContacts.add(object2);
				}
			}
			// When a photo holder exists, the first entry's id is added and the photo holder's id
			// removed; Long.valueOf makes remove match the value instead of an index. Example: a
			// (id 1), then b (id 2, equal to a, with a photo): [2] becomes [2,1], then [1].
			// Without a photo, the list stays [2].
			if(descObject != null && mergerContactsID.size() > 0){
				mergerContactsID.add(fiterNameRawID.get(finalObject));
				mergerContactsID.remove(Long.valueOf(descObject.getRawContactId()));
			}
			if (!simpleRawContacts.isEmpty()) {
				// 名字去除的重复号码且名字相同的
				mAlgorithmDuplicateContacts.put(name, simpleRawContacts);
			}
			// Only names with at least one repeat get an id list, which
			// mergerCompletedDuplicateContact later looks up by the contact's name.
			if (descKeep  && !mergerContactsID.isEmpty()) {
				mIdContactsMerger.put(name, mergerContactsID);
			}
		}
		
		/**
	 	  * 重复列表小于2的删除，通讯录一致
	  	*/
		List<String> deleteAlgorithmDuplicate = new ArrayList<String>();
		// Names are collected first and removed in a second loop, because removing from a HashMap
		// while iterating its keySet throws ConcurrentModificationException.
		Iterator<String> iterDelete = mAlgorithmDuplicateContacts.keySet().iterator();
		while (iterDelete.hasNext()) {
			if (isCancel) {
				// 取消获取
				if (null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}
			String name = iterDelete.next();
			List<SimpleRawContact> simpleRawContacts = mAlgorithmDuplicateContacts.get(name);
			// A name with only one distinct contact left has nothing to merge.
			if (simpleRawContacts.size() <= 1) {
				deleteAlgorithmDuplicate.add(name);
			}
		}
		for (int j = 0; j < deleteAlgorithmDuplicate.size(); j++) {
			if (isCancel) {
				// 取消获取
				if (null != mCancelListener) {
					mCancelListener.onCancelFinish();
				}
				this.isCancel = false;
				this.isDoing = false;
				return;
			}
			mAlgorithmDuplicateContacts.remove(deleteAlgorithmDuplicate.get(j));
		}

		// This is the last cancel check; a request made after it is not observed by this scan.
		if (isCancel) {
			// 取消获取
			if (null != mCancelListener) {
				mCancelListener.onCancelFinish();
			}
			this.isCancel = false;
			this.isDoing = false;
			return;
		}

		// 处理结果回调
		if(null != mListener) {
			// The maps are cleared as soon as the callback returns, so a listener that keeps them
			// must copy them first.
			mListener.OnProcessCompleted(mDuplicateContactsMerger, mIdContactsMerger,
					mAlgorithmDuplicateContacts, mAlgorithmPhoneContacts,mPhoneContactsList );
		}
		isDoing = false;
		mDuplicateContactsMerger.clear();
		mIdContactsMerger.clear();
		mAlgorithmDuplicateContacts.clear();
		mAlgorithmPhoneContacts.clear();
		mPhoneContactsList.clear();
	}

	/**
	 * Looks up the id list stored under contact.getName() in the idContacts map from
	 * OnProcessCompleted and passes it to ContactOperations.deleteContacts; any exception yields
	 * false. The map passed in must be a copy taken before the scan cleared it.
	 */
	public boolean mergerCompletedDuplicateContact(CapacityContact contact, HashMap<String, List<Long>> idContact) {
		try {
			List<Long> ids = idContact.get(contact.getName());
			ContactOperations.deleteContacts(ids, mContext);
			return true;
		} catch (Exception e) {
		}
		return false;
	}


	/**
	 * 单个联系人的合并操作
	 * @param listContacts 同一个合并Item联系人列表信息
	 * @return
	 */
	public RawContact mergerRawContact(List<RawContact> listContacts) {
		// A null or empty list yields a blank RawContact. The contact id and structured name come
		// from element 0, while ringtone, nickname and photo are overwritten by each later contact
		// that has one, so the last such value wins.
		RawContact mergerContact = new RawContact();

		if (listContacts == null || listContacts.isEmpty()) {
			return mergerContact;
		}

		// One HashSet per list field, keyed on getValue(), so each field becomes the union over
		// all contacts, with the first occurrence of each value kept in input order.
		HashSet<String> mEMailsItem = new HashSet<String>();
		HashSet<String> mEventsItem = new HashSet<String>();
		HashSet<String> mGroupsItem = new HashSet<String>();
		HashSet<String> mIdentitysItem = new HashSet<String>();
		HashSet<String> mImsItem = new HashSet<String>();
		HashSet<String> mNotesItem = new HashSet<String>();
		HashSet<String> mOrganizationsItem = new HashSet<String>();
		HashSet<String> mPhonesItem = new HashSet<String>();
		HashSet<String> mRelationsItem = new HashSet<String>();
		HashSet<String> mSipAddressItem = new HashSet<String>();
		HashSet<String> mStructuredPostalsItem = new HashSet<String>();
		HashSet<String> mWebsitesItem = new HashSet<String>();

		// Stays true until the first contact with a non-empty name is seen.
		boolean compareName = true;
		mergerContact.setContactId(listContacts.get(0).getContactId());
		// 设置姓名
		mergerContact.getStructuredName().setValue(listContacts.get(0).getStructuredName().getValue());
		for (RawContact rawContact : listContacts) {
			if (!TextUtils.isEmpty(rawContact.getRingTone())) {
				mergerContact.setRingTone(rawContact.getRingTone());
			}
			// 如果昵称不为空，则设置合并后联系人的昵称
			if (!TextUtils.isEmpty(rawContact.getStructuredName().getNickName())) {
				mergerContact.getStructuredName().setNickName(rawContact.getStructuredName().getNickName());
			}

			if(rawContact.isHasPhoto()){// 设置照片
				mergerContact.setPhotoData(rawContact.getPhotoData());
			}

			// 把需要相加合并的字段放在一起
			if (!rawContact.getEmails().isEmpty()) {
				for (EmailKind kind : rawContact.getEmails()) {
					if (mEMailsItem.add(kind.getValue())) {
						mergerContact.getEmails().add(kind);
					}
				}
			}

			if (!rawContact.getEvents().isEmpty()) {
				for (EventKind kind : rawContact.getEvents()) {
					if (mEventsItem.add(kind.getValue())) {
						mergerContact.getEvents().add(kind);
					}
				}
			}

			if (!rawContact.getGroups().isEmpty()) {
				for (GroupMembershipKind kind : rawContact.getGroups()) {
					if (mGroupsItem.add(kind.getValue())) {
						mergerContact.getGroups().add(kind);
					}
				}
			}


			if (!rawContact.getIdentitys().isEmpty()) {
				for (IdentityKind kind : rawContact.getIdentitys()) {
					if (mIdentitysItem.add(kind.getValue())) {
						mergerContact.getIdentitys().add(kind);
					}
				}
			}

			if (!rawContact.getIms().isEmpty()) {
				for (ImKind kind : rawContact.getIms()) {
					if (mImsItem.add(kind.getValue())) {
						mergerContact.getIms().add(kind);
					}
				}
			}

			if (!rawContact.getNotes().isEmpty()) {
				for (NoteKind kind : rawContact.getNotes()) {
					if (mNotesItem.add(kind.getValue())) {
						mergerContact.getNotes().add(kind);
					}
				}
			}
			
			if (!rawContact.getOrganizations().isEmpty()) {
				for (OrganizationKind kind : rawContact.getOrganizations()) {
					if (mOrganizationsItem.add(kind.getValue())) {
						mergerContact.getOrganizations().add(kind);
					}
				}
			}

			if (!rawContact.getPhones().isEmpty()) {
				for (PhoneKind kind : rawContact.getPhones()) {
					// Numbers are rewritten in place on the caller's PhoneKind objects: dashes and
					// spaces are removed and one known prefix is cut before the getValue() dedupe.
					String value = kind.getNumber().replace("-", "");
					value=value.replace(" ", "");
					int l=getExsitsPrefixPhoneLength(value);
					kind.setNumber(value.substring(l,value.length()));
					if (mPhonesItem.add(kind.getValue())) {
						mergerContact.getPhones().add(kind);
					}
				}
			}

			if (!rawContact.getRelations().isEmpty()) {
				for (RelationKind kind : rawContact.getRelations()) {
					if (mRelationsItem.add(kind.getValue())) {
						mergerContact.getRelations().add(kind);
					}
				}
			}

			if (!rawContact.getSipAddress().isEmpty()) {
				for (SipAddressKind kind : rawContact.getSipAddress()) {
					if (mSipAddressItem.add(kind.getValue())) {
						mergerContact.getSipAddress().add(kind);
					}
				}
			}
			
			
			if (!rawContact.getStructuredPostals().isEmpty()) {
				for (StructuredPostalKind kind : rawContact.getStructuredPostals()) {
					if (mStructuredPostalsItem.add(kind.getValue())) {
						mergerContact.getStructuredPostals().add(kind);
					}
				}
			}

			if (!rawContact.getWebsites().isEmpty()) {
				for (WebsiteKind kind : rawContact.getWebsites()) {
					if (mWebsitesItem.add(kind.getValue())) {
						mergerContact.getWebsites().add(kind);
					}
				}
			}
			// 如果找到第一个联系人name不为空，代表有了基准name，后面其他联系人不为空的name参与比较
			if (!TextUtils.isEmpty(rawContact.getStructuredName().getValue())) {
				// 仅仅标识第一个基准为name的联系人
				if (compareName) {
					compareName = false;
					continue;
				} else if (!rawContact.getStructuredName().getValue().equals(mergerContact.getStructuredName().getValue())){
						// After the first non-empty name, each non-empty name that differs from
						// element 0's name is kept as a note, deduplicated against existing notes.
						// Names ["Li Lei", "LiLei", "LiLei"] give the merged name "Li Lei" plus
						// one note "LiLei".
						NoteKind noteKind = new NoteKind();
						noteKind.setValue(rawContact.getStructuredName().getValue());
						if (mNotesItem.add(noteKind.getValue())) {
							mergerContact.getNotes().add(noteKind);
						}
				}
			}

		}
		return mergerContact;
	}

	/**
	 * 比较号码前需要去掉的前缀
	 */
	public static final String PHONE_PREFIX1 = "+86";//去掉 +86
	public static final String PHONE_PREFIX2 = "12593";//12593
	public static final String PHONE_PREFIX3 = "17951";//17951

	/**
	 * Returns the length of the first prefix that matches, tested in the order +86, 12593, 17951,
	 * or 0 when none matches. Only one prefix is stripped, so "+8617951…" loses just the
	 * three-character +86.
	 */
	private int getExsitsPrefixPhoneLength(final String phoneNumber) {

		if ( phoneNumber.startsWith(PHONE_PREFIX1) ) {
			return PHONE_PREFIX1.length();
		} else if ( phoneNumber.startsWith(PHONE_PREFIX2) ) {
			return PHONE_PREFIX2.length();
		} else if ( phoneNumber.startsWith(PHONE_PREFIX3) ) {
			return PHONE_PREFIX3.length();
		} else {
			return 0;
		}
	}


	/**
	 * Loads each listed raw contact in full, replaces its structured name with the
	 * SimpleRawContact's name, merges them, inserts the result and deletes the originals; any
	 * exception returns false. With an empty list, list stays null, mergerRawContact returns a
	 * blank RawContact, and that blank contact is still passed to addContact.
	 */
	public boolean mergerDuplicateContact(List<SimpleRawContact> listContacts) {
		try {
			List<RawContact> list = null;
			for (SimpleRawContact contact : listContacts) {
				if (list == null) {
					list = new ArrayList<RawContact>();
				}
				RawContact rawContact = loadContact(contact.getRawContactId());
				rawContact.getStructuredName().setValue(contact.getName());//姓名未去空格
				list.add(rawContact);
			}
			List<Long> contacts = new ArrayList<Long>();
			for (SimpleRawContact contact : listContacts) {
				contacts.add(contact.getRawContactId());
			}
			// The merged contact is inserted before the originals are deleted. Any exception makes
			// the method return false.
			RawContact mergerRawContact = mergerRawContact(list);
			BatchOperation batchOperation = new BatchOperation(mContext, mContext.getContentResolver());
			ContactOperations.addContact(mergerRawContact, batchOperation);
			batchOperation.execute();
			ContactOperations.deleteContacts(contacts, mContext);
			return true;
		} catch (Exception e) {
			Log.i("zyu",String.valueOf(e.getMessage()));
		}
		return false;
	}
	
	
	/**
	 * Same steps as mergerDuplicateContact, but the originals are deleted only when execute
	 * returns at least one Uri, and the first Uri is returned. It returns null when no Uri comes
	 * back or any exception occurs.
	 */
	public Uri mergerDuplicateContactReturnUri(List<SimpleRawContact> listContacts) {
		try {
			List<RawContact> list = null;
			for (SimpleRawContact contact : listContacts) {
				if (list == null) {
					list = new ArrayList<RawContact>();
				}
				RawContact rawContact = loadContact(contact.getRawContactId());
				rawContact.getStructuredName().setValue(contact.getName());//姓名未去空格
				list.add(rawContact);
			}
			List<Long> contacts = new ArrayList<Long>();
			for (SimpleRawContact contact : listContacts) {
				contacts.add(contact.getRawContactId());
			}
			RawContact mergerRawContact = mergerRawContact(list);
			BatchOperation batchOperation = new BatchOperation(mContext, mContext.getContentResolver());
			ContactOperations.addContact(mergerRawContact, batchOperation);
			List<Uri> uris = batchOperation.execute();
			if(uris!=null&&uris.size()>0){
				ContactOperations.deleteContacts(contacts, mContext);
				return uris.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}
 
	/**
	 * The argument is a raw contact id: it is stored with setContactId and used as the
	 * RAW_CONTACT_ID filter in the query.
	 */
	private RawContact loadContact(long contactId) {
		RawContact rc = new RawContact();
		rc.setContactId(contactId); // 手机通讯录的id，非个人信息的id

		ContentResolver resolver = mContext.getContentResolver();
		loadContact(resolver, rc);
		return rc;
	}

	/**
	 * Fills rc from every Data row of raw contact rc.getContactId(), choosing fields by mimetype
	 * and ignoring mimetypes not listed. With no rows it returns before the ringtone lookup,
	 * leaving rc unchanged.
	 */
	public void loadContact(ContentResolver resolver, RawContact rc) {
		Uri uri = ContactsContract.Data.CONTENT_URI;

		String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(rc.getContactId()) };
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, selection, selectionArgs, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}

			// Indexes for mimetype, data1 and data2 are resolved once; other data columns are
			// looked up by name on each row.
			final int mimetypeColumnIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			final int data1ColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);
			final int data2ColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA2);
			do {
				String mimetype = cursor.getString(mimetypeColumnIndex);

				if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {

					int emailType = cursor.getInt(data2ColumnIndex);
					String data1 = cursor.getString(data1ColumnIndex);
					EmailKind emailKind = new EmailKind();
					emailKind.setAddress(data1);
					emailKind.setType(emailType);
					rc.getEmails().add(emailKind);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {

					EventKind event = new EventKind();
					int eventType = cursor.getInt(data2ColumnIndex);
					String eventDate = cursor.getString(data1ColumnIndex);
					event.setStartDate(eventDate);
					event.setType(eventType);

					rc.getEvents().add(event);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {

					GroupMembershipKind group = new GroupMembershipKind();
					// Group membership stores the group row id in data1. getGroupName resolves it,
					// a null or empty title skips the row, and continue still advances through
					// moveToNext.
					int groupId = cursor.getInt(data1ColumnIndex);
					group.setGroupId(groupId);
					String groupStr = getGroupName(resolver, group.getGroupId());
					if (TextUtils.isEmpty(groupStr)) {//系统组，不处理
						continue;
					}
					group.setGroupSource(groupStr);

					rc.getGroups().add(group);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Identity.CONTENT_ITEM_TYPE)) {

					IdentityKind identity = new IdentityKind();
					String identityStr = cursor.getString(data1ColumnIndex);
					String namespace = cursor.getString(data2ColumnIndex);
					identity.setIdentity(identityStr);
					identity.setNamespace(namespace);

					rc.getIdentitys().add(identity);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {

					ImKind im = new ImKind();
					int imType = cursor.getInt(data2ColumnIndex);
					String data = cursor.getString(data1ColumnIndex);
					// data5 holds the IM protocol.
					int protocol = cursor.getInt(cursor.getColumnIndex("data5"));
					im.setValue(data);
					im.setType(imType);
					im.setProtocol(protocol);

					rc.getIms().add(im);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
					// Only the nickname text is kept, and a later nickname row overwrites an
					// earlier one.
					int NicknameType = cursor.getInt(data2ColumnIndex);
					String NicknameName = cursor.getString(data1ColumnIndex);
					rc.getStructuredName().setNickName(NicknameName);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
					NoteKind note = new NoteKind();
					note.setNote(cursor.getString(data1ColumnIndex));
					rc.getNotes().add(note);
				} else if(mimetype.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)){
					OrganizationKind organization = new OrganizationKind();
					int organizationType = cursor.getInt(data2ColumnIndex);
					organization.setCompany(cursor.getString(data1ColumnIndex));
					organization.setType(organizationType);
					organization.setTitle(cursor.getString(cursor.getColumnIndex("data4")));
					organization.setDepartment(cursor.getString(cursor.getColumnIndex("data5")));
					organization.setJobDescription(cursor.getString(cursor.getColumnIndex("data6")));
					organization.setSymbol(cursor.getString(cursor.getColumnIndex("data7")));
					organization.setPhoneticName(cursor.getString(cursor.getColumnIndex("data8")));
					organization.setOfficeLocation(cursor.getString(cursor.getColumnIndex("data9")));
					rc.getOrganizations().add(organization);
				}else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

					PhoneKind phone = new PhoneKind();
					int phoneType = cursor.getInt(data2ColumnIndex);
					String data = cursor.getString(data1ColumnIndex);
					phone.setNumber(data);
					phone.setType(phoneType);

					rc.getPhones().add(phone);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

					rc.setHasPhoto(true);
					// data15 is the photo blob column for the Photo mimetype.
					rc.setPhotoData(cursor.getBlob(cursor.getColumnIndex("data15")));
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {

					RelationKind relation = new RelationKind();
					int relationType = cursor.getInt(data2ColumnIndex);
					String data = cursor.getString(data1ColumnIndex);

					relation.setName(data);
					relation.setType(relationType);
					rc.getRelations().add(relation);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)) {

					SipAddressKind sip = new SipAddressKind();
					int sipType = cursor.getInt(data2ColumnIndex);
					String data = cursor.getString(data1ColumnIndex);
					sip.setAddress(data);
					sip.setType(sipType);

					rc.getSipAddress().add(sip);
				} else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
					String data1 = cursor.getString(data1ColumnIndex);
					rc.getStructuredName().setDisplayName(data1);

					String data2 = cursor.getString(data2ColumnIndex);
					rc.getStructuredName().setGivenName(data2);

					String familyName = cursor.getString(cursor.getColumnIndex("data3"));
					rc.getStructuredName().setFamilyName(familyName);

					String prefix = cursor.getString(cursor.getColumnIndex("data4"));
					rc.getStructuredName().setPrefix(prefix);

					String middleName = cursor.getString(cursor.getColumnIndex("data5"));
					rc.getStructuredName().setMiddleName(middleName);

					String suffix = cursor.getString(cursor.getColumnIndex("data6"));
					rc.getStructuredName().setSuffix(suffix);

					String phoneticGivenName = cursor.getString(cursor.getColumnIndex("data7"));
					rc.getStructuredName().setPhoneticGivenName(phoneticGivenName);

					String phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data8"));
					rc.getStructuredName().setPhoneticMiddleName(phoneticMiddleName);

					String phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data9"));
					rc.getStructuredName().setPhoneticFamilyName(phoneticFamilyName);

				} else if(mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)){
					StructuredPostalKind structured = new StructuredPostalKind();
					structured.setFormatted_address(cursor.getString(data1ColumnIndex));
					structured.setType(cursor.getInt(data2ColumnIndex));
					structured.setStreet(cursor.getString(cursor.getColumnIndex("data4")));
					structured.setPobox(cursor.getString(cursor.getColumnIndex("data5")));
					structured.setNeighborhood(cursor.getString(cursor.getColumnIndex("data6")));
					structured.setCity(cursor.getString(cursor.getColumnIndex("data7")));
					structured.setRegion(cursor.getString(cursor.getColumnIndex("data8")));
					structured.setPostcode(cursor.getString(cursor.getColumnIndex("data9")));
					structured.setCountry(cursor.getString(cursor.getColumnIndex("data10")));
					rc.getStructuredPostals().add(structured);
				}else if(mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)){
					WebsiteKind website = new WebsiteKind();
					int websiteType = cursor.getInt(data2ColumnIndex);
					website.setUrl(cursor.getString(data1ColumnIndex));
					website.setType(websiteType);
					rc.getWebsites().add(website);
				}
			} while (cursor.moveToNext());
			//设置铃声
			Uri uri2 = RingToneUtils.getRingtoneUri(mContext,(int)(rc.getContactId()));
			if (uri2 != null) {
				rc.setRingTone(uri2.toString());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
	}

	/**
	 * get Group Name for group id.
	 *
	 * @param resolver
	 * @param groudId
	 * @return
	 */
	private String getGroupName(ContentResolver resolver, long groudId) {
		String groupName = null;
		// Returns the TITLE of the group with this id only when it is not marked deleted; a
		// missing or deleted group gives null, which loadContact treats as a row to skip.
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups.TITLE }, ContactsContract.Groups._ID + "=? AND " + ContactsContract.Groups.DELETED
				+ "=?", new String[] { String.valueOf(groudId),
				String.valueOf(0) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				groupName = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return groupName;

	}

	private boolean isISODigit(char ch) {
		// Accepts only ASCII 0-9, not other Unicode digits.
		return ch >= '0' && ch <= '9';
	}

	/**
	 * Walks the string backwards and prepends each ASCII digit, so with maxlength true it stops
	 * after the last 11 digits. Example: "+86 138 1234 5678" has 13 digits, 8613812345678, and
	 * yields 13812345678. Null returns null, and a string with no digits returns "".
	 */
	private String onlyKeepDigits(String s, boolean maxlength) {
		if (s == null)
			return null;
		final int len = s.length();
		StringBuilder ret = new StringBuilder(len);
		for (int i = len - 1; i >= 0; i--) {
			char c = s.charAt(i);
			if (isISODigit(c)) {
				//数字位置颠倒，长度截取时从末尾截取
				ret.insert(0, c);
				if (maxlength && ret.length() >= 11) {
					break;
				}
			}
		}
		return ret.toString();
	}

	/**
	 * 判断sim卡中的联系人
	 */
	public static String getSelectionSIM(boolean global, String[] whereParams) {
		// With two arguments this builds deleted=0 AND (account_type IS NULL OR (account_type<>?
		// and account_type<>?)), one placeholder per entry, so whereParams must be bound with it
		// in the same order. Null or empty whereParams leave just deleted=0 AND (account_type IS
		// NULL ).
		final StringBuffer selection = new StringBuffer();
		selection.append("deleted"); //$NON-NLS-1$
		selection.append("=0 AND ("); //$NON-NLS-1$
		selection.append("account_type");//手机
		selection.append(" IS NULL "); //$NON-NLS-1$
		if (whereParams != null && whereParams.length > 0) {
			selection.append(" OR ("); //$NON-NLS-1$
			for (int i = 0; i < whereParams.length; i++) {
				if (i != (whereParams.length - 1)) {
					selection.append("account_type");
					selection.append("<>? and ");
				} else {
					selection.append("account_type");
					selection.append("<>?");
				}
			}
			selection.append(")");
		}
		selection.append(")");

		return selection.toString();
	}


	/**
	 * Called on the thread that ran processDuplicateContacts. The maps hold: name to the last
	 * repeated contact; name to the raw ids for mergerCompletedDuplicateContact; name to that
	 * name's distinct contacts, two or more; last-11-digit key to two to ten contacts; and raw id
	 * to every contact read.
	 */
	public interface OnProcessCompletedListener {
		public void OnProcessCompleted(
				HashMap<String, CapacityContact> duplicateContactsMerger,
				HashMap<String, List<Long>> idContacts,
				HashMap<String, List<SimpleRawContact>> duplicateContacts,
				HashMap<String, List<SimpleRawContact>> mAlgorithmPhoneContacts,
				HashMap<Long, CapacityContact> phoneContactsList);

		/**
		 * Called for a busy scan with a null exception, or for a read failure with that exception.
		 */
		public void OnProcessException(String msg, Exception e);
	}
	/**
	 * 处理中时请求取消
	 * @param onCancelListener
	 */
	public void cancel(OnCancelListener onCancelListener) {
		// A request made while no scan runs is ignored, and its listener is not stored. Otherwise
		// the scan stops at its next isCancel check and calls onCancelFinish from the scan's own
		// thread.
		if(this.isDoing){
			Log.e(TAG, "cancel start");
			this.mCancelListener = onCancelListener;
			this.isCancel = true;
		}
	}

	public interface OnCancelListener {
		public void onCancelFinish();
	}
	

}
