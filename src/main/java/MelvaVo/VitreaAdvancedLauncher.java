/*
 * Web launcher that adds user, domain, accession number and license parameters to the launch URI,
 * after checking that the user and the accession number are not blank.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;

import java.util.List;

public class VitreaAdvancedLauncher extends VitreaWebLauncher {
    public VitreaAdvancedLauncher(LoginPreferences context, Viewer viewer) {
        super(context, viewer);
    }

    @Override
    public String getName() {
        return "Vitrea Advanced";
    }

    @Override
    public String getIconName() {
        return "vitalRed.png";
    }

    @Override
    public void customizeUri(ImageSeries series, UriBuilder builder) {
        String user = ((LoginPreferences) getContext()).getUser();
        String studyAccessionNumber = series.getSeriesHeader().getStudyAccessionNumber();
        List list = Lists.newArrayList();
        // Both blank fields are collected before throwIfMissing runs, so one call sees every
        // missing name; an empty user and an empty accession number give "User" and "Accession
        // Number".
        if (StringCheck.isStringBlank(user)) {
            list.add("User");
        }
        if (StringCheck.isStringBlank(studyAccessionNumber)) {
            list.add("Accession Number");
        }
        throwIfMissing(list);
        builder.addParameter("u", user);
        builder.addParameter("d", "customer.example");
        builder.addParameter("acn", studyAccessionNumber);
        builder.addParameter("lic", "Advanced");
    }
}
