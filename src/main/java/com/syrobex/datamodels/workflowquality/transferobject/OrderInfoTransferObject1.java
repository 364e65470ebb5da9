/*
 * Copies the nine order and patient attributes of an OrderInfo into plain fields and builds a new
 * OrderInfo from them again. The constructor and readResolve walk the same fields in the same
 * order, so an attribute added to OrderInfo must be added to both, or it is lost in the round
 * trip. Dates are carried as the same Date references that the getters return.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.OrderInfo;

import java.util.Date;

public class OrderInfoTransferObject1 {
    private String mAccessionNumber;
    private String mPatientId;
    private String mPatientName;
    private Date mPatientDateOfBirth;
    private String mModalities;
    private String mOrderDescription;
    private Date mOrderDate;
    private String mReferringPhysicianName;
    private String mOrganization;

    /**
     * All fields stay null, so readResolve then returns an OrderInfo with every attribute null.
     */
    public OrderInfoTransferObject1() {
    }

    public OrderInfoTransferObject1(OrderInfo orderInfo) {
        this.mAccessionNumber = orderInfo.getAccessionNumber();
        this.mPatientId = orderInfo.getPatientId();
        this.mPatientName = orderInfo.getPatientName();
        this.mPatientDateOfBirth = orderInfo.getPatientDateOfBirth();
        this.mModalities = orderInfo.getModalities();
        this.mOrderDescription = orderInfo.getOrderDescription();
        this.mOrderDate = orderInfo.getOrderDate();
        this.mReferringPhysicianName = orderInfo.getReferringPhysicianName();
        this.mOrganization = orderInfo.getOrganization();
    }

    public OrderInfo readResolve() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setAccessionNumber(mAccessionNumber);
        orderInfo.setPatientId(mPatientId);
        orderInfo.setPatientName(mPatientName);
        orderInfo.setPatientDateOfBirth(mPatientDateOfBirth);
        orderInfo.setModalities(mModalities);
        orderInfo.setOrderDescription(mOrderDescription);
        orderInfo.setOrderDate(mOrderDate);
        orderInfo.setReferringPhysicianName(mReferringPhysicianName);
        orderInfo.setOrganization(mOrganization);
        return orderInfo;
    }

}
