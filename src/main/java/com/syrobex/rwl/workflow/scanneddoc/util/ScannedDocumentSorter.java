/*
 * Reorders scanned documents so that those whose metadata mentions a requisition come first, keeps
 * the original relative order within each of the two groups, and returns an immutable copy. For
 * each document, the description and every non-blank file type and file description are searched
 * case-insensitively for the keyword.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;

import java.util.List;

/**
 * Sorts scanned documents, putting requisitions first.
 */
public class ScannedDocumentSorter {

   private static final String REQUISITION_KEYWORD = "requisition";

   public static List sortDocumentsRequisitionFirst(List documents) {
      List requisitionDocs = Lists.newArrayList();
      List otherDocs = Lists.newArrayList();
      // The raw list is read as ScannedDocumentInfo elements, so an element of any other type
      // fails here with a ClassCastException.
      for (ScannedDocumentInfo document : (List<ScannedDocumentInfo>) documents) {
         if (isRequisition(document)) {
            requisitionDocs.add(document);
         } else {
            otherDocs.add(document);
         }
      }
      List sortedDocs = Lists.newArrayList(requisitionDocs);
      sortedDocs.addAll(otherDocs);
      return ImmutableList.copyOf(sortedDocs);
   }

   private static boolean isRequisition(ScannedDocumentInfo document) {
      for (String metadata : extractDocumentMetadata(document)) {
         // This is a substring match, so text such as "Requisitions" or "prerequisition" also
         // counts.
         if (metadata.toLowerCase().indexOf(REQUISITION_KEYWORD) != -1) {
            return true;
         }
      }
      return false;
   }

   private static List<String> extractDocumentMetadata(ScannedDocumentInfo document) {
      List<ScannedFileInfo> rawFiles = document.getScannedFileInfoList();
      ImmutableList.Builder<String> metadataLst = ImmutableList.builder();
      // The description is added without a blank check, and ImmutableList.Builder rejects null, so
      // a document with a null description throws a NullPointerException.
      metadataLst.add(document.getDocumentDescription());
      for (ScannedFileInfo raw : rawFiles) {
         String type = raw.getFileType();
         if (!StringCheck.isStringBlank(type)) {
            metadataLst.add(type);
         }
         String desc = raw.getFileDescription();
         if (!StringCheck.isStringBlank(desc)) {
            metadataLst.add(desc);
         }
      }
      return metadataLst.build();
   }
}
