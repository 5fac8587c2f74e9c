/*
 * Carries a third-party activation exchange: the client sends a token, a uuid and a version, and
 * the server answers with the full user profile laid out as in UserActiveProtocol, with the phone
 * number added. serverUnpackImpl reads exactly what clientPackImpl writes, and clientUnpackImpl
 * reads exactly what serverPackImpl writes, so each pair must change together and keep the same
 * field order. The reply layout depends on pv and on role, and both sides must agree on these
 * before the profile is decoded.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//用户第三方激活协议
public class TokenActiveProtocol extends UserActiveProtocol {
	
	private static final long serialVersionUID = -6082019904221016882L;
	/**
	 * Token and uuid take the place of the phone number and password that the parent class sends
	 * in its request.
	 */
	public String token;
	public String uuid;
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		// token and uuid are written with no empty-string substitute, so both must be set before
		// packing.
		out.writeUTF(token);
		out.writeUTF(uuid);
		// Unlike the parent request, no role byte follows the version.
		out.writeInt(version);
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		userId = in.readLong();
		// The phone number sits right after the user id here, but the parent reply has no phone
		// number, so the two reply layouts are not interchangeable.
		phoneNumber = in.readUTF();
		userName = in.readUTF();
		exp = in.readInt();
		level = in.readInt();
		sex = in.readByte();
		signature = in.readUTF();
		avatarURL = in.readUTF();
		birthday = in.readUTF();
		role = in.readByte();
		// These fields depend on pv: with pv 1.2 only isCharge is read, and with pv 1.4 or above
		// both isCharge and isMaster are read. pv must match the value the server used when
		// packing.
		if(pv > 1.1){
			isCharge = in.readInt();
		}
		if(pv >= 1.4){
			isMaster = in.readInt();
		}
		// role 2: parent, 3: student, 1: teacher
		if(role == IConstant.USER_ROLE_PARENT){
			childName = in.readUTF();
			childSex = in.readByte();
			int size = in.readInt();
			// With a count of zero or less the array is not assigned, so it keeps its earlier
			// value, which is null on a new object.
			if(size > 0){
				List<String> infos = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					infos.add(in.readUTF());
				}
				childClassInfos = infos.toArray(new String[infos.size()]);
			}
		}else if(role == IConstant.USER_ROLE_CHILDREN){
			int size = in.readInt();
			if(size > 0){
				List<String> classIds = new ArrayList<String>();
				List<String> classNames = new ArrayList<String>();
				// Each student class is an id and name pair read in that order, so both arrays end
				// up the same length.
				for (int i = 0; i < size; i++) {
					classIds.add(in.readUTF());
					classNames.add(in.readUTF());
				}
				stuClassIds = classIds.toArray(new String[classIds.size()]);
				stuClassNames = classNames.toArray(new String[classNames.size()]);
			}
		}else if(role == IConstant.USER_ROLE_TEACHER){
			int size = in.readInt();
			if(size > 0){
				List<String> schools = new ArrayList<String>();
				List<String> leadClasses = new ArrayList<String>();
				List<String> teachClasses = new ArrayList<String>();
				List<String> subjects = new ArrayList<String>();
				// Each teacher entry is four strings in the order school, lead class, teach class,
				// subject, and entry i of each array belongs together.
				for (int i = 0; i < size; i++) {
					schools.add(in.readUTF());
					leadClasses.add(in.readUTF());
					teachClasses.add(in.readUTF());
					subjects.add(in.readUTF());
				}
				schoolNames = schools.toArray(new String[schools.size()]);
				leadClassNames = leadClasses.toArray(new String[leadClasses.size()]);
				teachClassNames = teachClasses.toArray(new String[teachClasses.size()]);
				subjectNames = subjects.toArray(new String[subjects.size()]);
			}
		}
		int favoriteSize = in.readInt();
		if(favoriteSize > 0){
			List<Long> ids = new ArrayList<Long>();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < favoriteSize; i++) {
				ids.add(in.readLong());
				names.add(in.readUTF());
			}
			// The boxed ids are copied into a primitive array, and ids and names stay aligned by
			// index.
			favoriteIDs = new long[ids.size()];
			for (int i = 0; i < favoriteIDs.length; i++) {
				favoriteIDs[i] = ids.get(i);
			}
			favoriteNames = names.toArray(new String[names.size()]);
		}
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(userId);
		// writeUTF cannot encode null, so null strings are sent as empty ones and the client reads
		// "" instead of null.
		out.writeUTF(phoneNumber == null ? "" : phoneNumber);
		out.writeUTF(userName == null ? "" : userName);
		out.writeInt(exp);
		out.writeInt(level);
		out.writeByte(sex);
		out.writeUTF(signature == null ? "" : signature);
		out.writeUTF(avatarURL == null ? "" : avatarURL);
		out.writeUTF(birthday == null ? "" : birthday);
		out.writeByte(role);
		if(pv > 1.1){
			out.writeInt(isCharge);
		}
		if(pv >= 1.4){
			out.writeInt(isMaster);
		}
		// role 2: parent, 3: student, 1: teacher
		if(role == IConstant.USER_ROLE_PARENT){
			out.writeUTF(childName == null ? "" : childName);
			out.writeByte(childSex);
			int size = (childClassInfos == null ? 0 : childClassInfos.length);
			out.writeInt(size);
			if(size > 0){
				for (int i = 0; i < size; i++) {
					out.writeUTF(childClassInfos[i]);
				}
			}
		}else if(role == IConstant.USER_ROLE_CHILDREN){
			// The student count comes from stuClassNames, and stuClassIds is read at the same
			// indexes, so it must be at least as long.
			int size = (stuClassNames == null ? 0 : stuClassNames.length);
			out.writeInt(size);
			if(size > 0){
				for (int i = 0; i < size; i++) {
					out.writeUTF(stuClassIds[i] == null ? "" : stuClassIds[i]);
					out.writeUTF(stuClassNames[i] == null ? "" : stuClassNames[i]);
				}	
			}
		}else if(role == IConstant.USER_ROLE_TEACHER){
			// schoolNames sets the count, and the other three teacher arrays are read at the same
			// indexes, so each must be at least as long.
			int size = (schoolNames == null ? 0 : schoolNames.length);
			out.writeInt(size);
			if(size > 0){
				for (int i = 0; i < size; i++) {
					out.writeUTF(schoolNames[i] == null ? "" : schoolNames[i]);
					out.writeUTF(leadClassNames[i] == null ? "" : leadClassNames[i]);
					out.writeUTF(teachClassNames[i] == null ? "" : teachClassNames[i]);
					out.writeUTF(subjectNames[i] == null ? "" : subjectNames[i]);
				}
			}
		}
		int favoriteSize = (favoriteIDs == null ? 0 : favoriteIDs.length);
		out.writeInt(favoriteSize);
		if(favoriteSize > 0){
			for (int i = 0; i < favoriteSize; i++) {
				out.writeLong(favoriteIDs[i]);
				// favoriteNames is indexed by the length of favoriteIDs and has no empty-string
				// substitute, so it needs a non-null name for every id.
				out.writeUTF(favoriteNames[i]);
			}
		}
		
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
        token = in.readUTF();
        uuid = in.readUTF();
		version = in.readInt();
	}
}
