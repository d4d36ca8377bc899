/*
 * Holds one doctor's profile as a serializable bean of plain string fields: personal data,
 * location ids and names, hospital and room, titles, rating counts and picture references. Every
 * field, including age and the three rating counts, is a String, so callers parse numbers
 * themselves and must handle null or non-numeric text. Ids and their display names are separate
 * fields that the class never keeps in step, and each setter stores its argument as given.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class DoctorProfile2 implements Serializable {

	/**
	 * Part of the serialized form; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4867302070716858219L;
	/**
	 * Kept as text next to birthday; nothing derives one from the other, so both must be set.
	 */
	private String age;// 年龄
	private String avatar; /* 图片Id */
	/**
	 * Stored beside avatar and originalAvatar as a separate string; none of the three is derived
	 * from another.
	 */
	private String binaryPicture;
	private String birthday;
	/**
	 * cityId and provinceId are independent of cityName; setting one never updates the others.
	 */
	private String cityId;
	private String cityName; /* 城市名 */
	private String doctorDescription; /* 擅长描述 */
	private String doctorEmail;
	private String doctorExports;// 擅长
	private String doctorId; /* 医生ID */
	private String doctorName;
	/**
	 * Paired with doctorTitleName; the two are set separately, so a changed title leaves the name
	 * stale until it is set too.
	 */
	private String doctorTitle; /* 医生职称 */
	private String doctorTitleName;
	private String hospitalId; /* 机构Id */
	private String hospitalName; /* 机构名 */
	/**
	 * The three rating fields are strings, so a caller summing them, e.g. "3", "1" and "0" to 4,
	 * has to parse each one first.
	 */
	private String moderate; /* 中评 */
	private String negative; /* 差评 */
	private String originalAvatar;
	private String positive; /* 好评 */
	private String provinceId;
	private String roomId; /* 科室Id */
	private String roomName; /* 科室名称 */
	private String sex; /* 性别 */
	private String status; /* 类型 */
	/**
	 * Paired with teacherTitleName in the same way as doctorTitle and doctorTitleName.
	 */
	private String teacherTitle; /* 导师职称 */
	private String teacherTitleName;

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBinaryPicture() {
		return binaryPicture;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDoctorDescription() {
		return doctorDescription;
	}

	public String getDoctorEmail() {
		return doctorEmail;
	}

	public String getDoctorExports() {
		return doctorExports;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getDoctorTitle() {
		return doctorTitle;
	}

	public String getDoctorTitleName() {
		return doctorTitleName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getModerate() {
		return moderate;
	}

	public String getNegative() {
		return negative;
	}

	public String getOriginalAvatar() {
		return originalAvatar;
	}

	public String getPositive() {
		return positive;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getSex() {
		return sex;
	}

	public String getStatus() {
		return status;
	}

	public String getTeacherTitle() {
		return teacherTitle;
	}

	public String getTeacherTitleName() {
		return teacherTitleName;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBinaryPicture(String binaryPicture) {
		this.binaryPicture = binaryPicture;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDoctorDescription(String doctorDescription) {
		this.doctorDescription = doctorDescription;
	}

	public void setDoctorEmail(String doctorEmail) {
		this.doctorEmail = doctorEmail;
	}

	public void setDoctorExports(String doctorExports) {
		this.doctorExports = doctorExports;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

	public void setDoctorTitleName(String doctorTitleName) {
		this.doctorTitleName = doctorTitleName;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setModerate(String moderate) {
		this.moderate = moderate;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public void setOriginalAvatar(String originalAvatar) {
		this.originalAvatar = originalAvatar;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTeacherTitle(String teacherTitle) {
		this.teacherTitle = teacherTitle;
	}

	public void setTeacherTitleName(String teacherTitleName) {
		this.teacherTitleName = teacherTitleName;
	}

}
