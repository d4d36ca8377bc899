/*
 * Carries a doctor's certificate data as a serializable bean: a code, a numeric type, and two
 * pairs of certificate text plus code, one for practice and one for qualification. Setters store
 * values unchanged, with no validation or cross-checks between the pairs.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class DoctorCertificate implements Serializable {
	private static final long serialVersionUID = 8471227947144990986L;
	private String cerCode;
	/**
	 * Starts at -1 rather than the int default 0, so an object whose type was never set differs
	 * from one given type 0.
	 */
	private int cerType = -1;
	private String practiceCertificate;
	private String practiceCode;
	private String qualificationCertificate;
	private String qualificationCode;

	public String getCerCode() {
		return cerCode;
	}

	public int getCerType() {
		return cerType;
	}

	public String getPracticeCertificate() {
		return practiceCertificate;
	}

	public String getPracticeCode() {
		return practiceCode;
	}

	public String getQualificationCertificate() {
		return qualificationCertificate;
	}

	public String getQualificationCode() {
		return qualificationCode;
	}

	public void setCerCode(String cerCode) {
		this.cerCode = cerCode;
	}

	public void setCerType(int cerType) {
		this.cerType = cerType;
	}

	public void setPracticeCertificate(String practiceCertificate) {
		this.practiceCertificate = practiceCertificate;
	}

	public void setPracticeCode(String practiceCode) {
		this.practiceCode = practiceCode;
	}

	public void setQualificationCertificate(String qualificationCertificate) {
		this.qualificationCertificate = qualificationCertificate;
	}

	public void setQualificationCode(String qualificationCode) {
		this.qualificationCode = qualificationCode;
	}

}
