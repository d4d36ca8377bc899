/*
 * Models a prescription and its medicines for cloning, comparison and serialization. Prescription
 * holds header values and a list of PrescriptionMedicine entries; equals and hashCode cover the
 * header values and the whole list, so two prescriptions match only when their medicines match
 * element by element and in order. clone copies the header shallowly and then rebuilds the list
 * from per-medicine clones, so adding, removing or re-setting fields on a copy's medicines leaves
 * the original untouched.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Prescription implements Serializable, Cloneable {
	private static final long serialVersionUID = -3064935155617609712L;
	// 创建时间
	private String createTime;
	// 天数/次数
	private String dayTimes;
	// 医嘱
	private String doctorAdvice;
	// 剂型
	private int medicineForm;
	// 药品名
	private String medicineName;
	// 处方所含药品
	private List<PrescriptionMedicine> medicineList = new ArrayList<PrescriptionMedicine>();
	// 患者名称
	private String patientName;
	// 处方Id
	private String prescId;
	// 处方数量（如1张）
	private int prescNum;
	// 处方类型
	private int prescType;
	// 使用方法（如:内服）
	private String usage;

	/**
	 * One medicine line of a prescription; medicineLimit starts at 10000 rather than 0. equals
	 * checks every field, while hashCode leaves out the conflicts array; equal objects still hash
	 * alike because every hashed field is also compared.
	 */
	public static class PrescriptionMedicine implements Serializable, Cloneable {
		private static final long serialVersionUID = -9195804884857924064L;
		// 药品名（如阿司匹林）
		private String medicineName;
		// 剂型
		private String medicineType;
		// 规格值（如片剂）
		private String specification;
		// 单位
		private String unit;
		// 剂量（如2）
		private String dosage;
		// 药品数量（如20）
		private float medicineNum;
		// 使用方法（如:内服）
		private String usage;
		// 天数/次数 （如一天3次）
		private String speciaDesc;
		// 价格
		private String price;
		// 药品ID
		private String medicineId;
		// 药品别名
		private String displayName;
		// 科室
		private String medicineSort;
		// OTC类型 甲类/乙类
		private String otcType;
		// 规格
		private String medicinePackage;
		// 限制用量
		private float medicineLimit = 10000;
		// 是否具有毒性
		private boolean isPosison;
		// 冲突个数
		private int conflictsNum;
		// 冲突描述
		private String[] conflicts;

		public String[] getConflicts() {
			return conflicts;
		}

		public int getConflictsNum() {
			return conflictsNum;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getDosage() {
			return dosage;
		}

		public String getMedicineId() {
			return medicineId;
		}

		public float getMedicineLimit() {
			return medicineLimit;
		}

		public String getMedicineName() {
			return medicineName;
		}

		public float getMedicineNum() {
			return medicineNum;
		}

		public String getMedicineSort() {
			return medicineSort;
		}

		public String getMedicineType() {
			return medicineType;
		}

		public String getOtcType() {
			return otcType;
		}

		public String getPackage() {
			return medicinePackage;
		}

		public String getPrice() {
			return price;
		}

		public String getSpeciaDesc() {
			return speciaDesc;
		}

		public String getSpecification() {
			return specification;
		}

		public String getUnit() {
			return unit;
		}

		public String getUsage() {
			return usage;
		}

		public boolean isPosison() {
			return isPosison;
		}

		public void setConflicts(String[] conflicts) {
			this.conflicts = conflicts;
		}

		public void setConflictsNum(int conflictsNum) {
			this.conflictsNum = conflictsNum;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setDosage(String dosage) {
			this.dosage = dosage;
		}

		public void setMedicineId(String medicineId) {
			this.medicineId = medicineId;
		}

		public void setMedicineLimit(float medicineLimit) {
			this.medicineLimit = medicineLimit;
		}

		public void setMedicineName(String medicineName) {
			this.medicineName = medicineName;
		}

		public void setMedicineNum(float medicineNum) {
			this.medicineNum = medicineNum;
		}

		public void setMedicineSort(String medicineSort) {
			this.medicineSort = medicineSort;
		}

		public void setMedicineType(String medicineType) {
			this.medicineType = medicineType;
		}

		public void setOtcType(String otcType) {
			this.otcType = otcType;
		}

		public void setPackage(String mPackage) {
			this.medicinePackage = mPackage;
		}

		public void setPosison(boolean isPosison) {
			this.isPosison = isPosison;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setSpeciaDesc(String speciaDesc) {
			this.speciaDesc = speciaDesc;
		}

		public void setSpecification(String specification) {
			this.specification = specification;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public void setUsage(String usage) {
			this.usage = usage;
		}

		@Override
		public PrescriptionMedicine clone() {
			// Stays null only if super.clone throws, which Object.clone does not do while this
			// class implements Cloneable; in that case the trace is printed and null is returned.
			PrescriptionMedicine obj = null;
			try {
				// Object.clone copies fields one by one, so the copy shares the same conflicts
				// array; replacing it via setConflicts affects one side only, but writing into its
				// elements shows on both.
				obj = (PrescriptionMedicine) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			PrescriptionMedicine that = (PrescriptionMedicine) o;
			// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike
			// ==; Arrays.equals compares conflicts element by element, so separate arrays holding
			// equal strings match, as do two null arrays.
			return Float.compare(that.medicineNum, medicineNum) == 0 && conflictsNum == that.conflictsNum && Float.compare(that.medicineLimit, medicineLimit) == 0 && isPosison == that.isPosison && Objects.equals(displayName, that.displayName) && Objects.equals(medicineType, that.medicineType) && Objects.equals(medicineSort, that.medicineSort) && Objects.equals(otcType, that.otcType) && Objects.equals(specification, that.specification) && Objects.equals(dosage, that.dosage) && Objects.equals(medicineName, that.medicineName) && Objects.equals(medicinePackage, that.medicinePackage) && Objects.equals(usage, that.usage) && Objects.equals(speciaDesc, that.speciaDesc) && Objects.equals(price, that.price) && Objects.equals(medicineId, that.medicineId) && Arrays.equals(conflicts, that.conflicts) && Objects.equals(unit, that.unit);
		}

		@Override
		public int hashCode() {
			// Float.hashCode agrees with Float.compare on NaN and signed zero, so equal medicines
			// hash equally. Changing a hashed field after the object is used as a hash key strands
			// it under its old hash.
			return Objects.hash(displayName, medicineType, medicineSort, otcType, specification, dosage, medicineName, medicinePackage, medicineNum, usage, speciaDesc, conflictsNum, price, medicineId, medicineLimit, isPosison, unit);
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDayTimes() {
		return dayTimes;
	}

	public String getDoctorAdvice() {
		return doctorAdvice;
	}

	public int getMedicineForm() {
		return medicineForm;
	}

	public List<PrescriptionMedicine> getMedicineList() {
		return medicineList;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getPrescId() {
		return prescId;
	}

	public int getPrescNum() {
		return prescNum;
	}

	public int getPrescType() {
		return prescType;
	}

	public String getUsage() {
		return usage;
	}

	/**
	 * List.remove(Object) removes the first element equal by PrescriptionMedicine.equals, not
	 * necessarily the same instance, and returns false when none matches; a clone of the second
	 * entry removes the first entry if that one has identical fields.
	 */
	public boolean removeMedicineList(PrescriptionMedicine pMedicineList) {
		return medicineList.remove(pMedicineList);
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDayTimes(String dayTimes) {
		this.dayTimes = dayTimes;
	}

	public void setDoctorAdvice(String doctorAdvice) {
		this.doctorAdvice = doctorAdvice;
	}

	public void setMedicineForm(int medicineForm) {
		this.medicineForm = medicineForm;
	}

	/**
	 * Stores the given list itself; clone iterates it, so it must not be null and must not hold
	 * null entries.
	 */
	public void setMedicineList(List<PrescriptionMedicine> medicineList) {
		this.medicineList = medicineList;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPrescId(String prescId) {
		this.prescId = prescId;
	}

	public void setPrescNum(int prescNum) {
		this.prescNum = prescNum;
	}

	public void setPrescType(int prescType) {
		this.prescType = prescType;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	@Override
	public Prescription clone() {
		Prescription obj = null;
		try {
			// super.clone leaves the copy pointing at this object's list, which is why the list is
			// replaced below before the copy is returned.
			obj = (Prescription) super.clone();
			// deep copy of the medicine list
			List<PrescriptionMedicine> medicineList = new ArrayList<PrescriptionMedicine>();
			// Each entry goes through PrescriptionMedicine.clone, so the copy gets new medicine
			// objects that still equal the originals, and the whole copy equals this prescription
			// until either one changes.
			for (PrescriptionMedicine item : obj.getMedicineList()) {
				medicineList.add(item.clone());
			}
			obj.setMedicineList(medicineList);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Prescription that = (Prescription) o;
		// List.equals checks size, order and each element's equals, so the same medicines in a
		// different order make two prescriptions unequal.
		return prescType == that.prescType && medicineForm == that.medicineForm && prescNum == that.prescNum && Objects.equals(prescId, that.prescId) && Objects.equals(patientName, that.patientName) && Objects.equals(doctorAdvice, that.doctorAdvice) && Objects.equals(medicineName, that.medicineName) && Objects.equals(createTime, that.createTime) && Objects.equals(usage, that.usage) && Objects.equals(dayTimes, that.dayTimes) && Objects.equals(medicineList, that.medicineList);
	}

	@Override
	public int hashCode() {
		// Includes medicineList, so adding or removing a medicine changes the hash of a
		// prescription already stored in a hash-based collection.
		return Objects.hash(prescId, patientName, prescType, doctorAdvice, medicineName, createTime, medicineForm, prescNum, usage, dayTimes, medicineList);
	}
}
