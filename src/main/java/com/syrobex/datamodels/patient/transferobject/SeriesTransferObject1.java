/*
 * Flattens a Series into plain fields and rebuilds a new Series from them in readResolve, one
 * setter call per field.
 */
package com.syrobex.datamodels.patient.transferobject;

import DataModels.PatientModels.Series;

import java.util.Date;

public class SeriesTransferObject1 {

	private String mBodyPartExamined = null;

	private String mModality = null;

	/**
	 * Primitive, so readResolve passes 0 when nothing has filled this field.
	 */
	private int mNumberOfImages = 0;

	private Date mSeriesDateTime = null;

	private String mSeriesDescription = null;

	private String mSeriesInstanceUid = null;

	private String mSeriesNumber = null;

	private String mViewPosition = null;

	private String mStudyInstanceUid = null;

	private String mOwner = null;

	private String mSourceAe = null;

	private String mSeriesType = null;

	public SeriesTransferObject1() {
	}

	public SeriesTransferObject1(Series series) {

		this.mBodyPartExamined = series.getBodyPartExamined();
		this.mModality = series.getModality();
		this.mNumberOfImages = series.getNumberOfImages();
		// Takes its own Date built from the millisecond value, so later changes to the series'
		// Date object do not alter this one; a missing date stays null.
		this.mSeriesDateTime = series.getSeriesDateTime() == null ? null : new Date(series.getSeriesDateTime().getTime());
		this.mSeriesDescription = series.getSeriesDescription();
		this.mSeriesInstanceUid = series.getSeriesInstanceUid();
		this.mSeriesNumber = series.getSeriesNumber();
		this.mViewPosition = series.getViewPosition();
		this.mStudyInstanceUid = series.getStudyInstanceUid();
		this.mOwner = series.getOwner();
		this.mSourceAe = series.getSourceAe();
		this.mSeriesType = series.getSeriesType();
	}

	public Series readResolve() {
		Series series = new Series();

		series.setBodyPartExamined(mBodyPartExamined);
		series.setModality(mModality);
		series.setNumberOfImages(mNumberOfImages);
		// Passes this object's Date reference as is, without the copy the constructor makes.
		series.setSeriesDateTime(mSeriesDateTime);
		series.setSeriesDescription(mSeriesDescription);
		series.setSeriesInstanceUid(mSeriesInstanceUid);
		series.setSeriesNumber(mSeriesNumber);
		series.setViewPosition(mViewPosition);
		series.setStudyInstanceUid(mStudyInstanceUid);
		series.setOwner(mOwner);
		series.setSourceAe(mSourceAe);
		series.setSeriesType(mSeriesType);

		return series;
	}
}
