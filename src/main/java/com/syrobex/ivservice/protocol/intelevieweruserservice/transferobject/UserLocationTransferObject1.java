/*
 * Carries a UserLocation as two plain string fields. The constructor copies them out of the model,
 * and readResolve rebuilds a fresh UserLocation from them.
 */
package com.syrobex.ivservice.protocol.intelevieweruserservice.transferobject;

import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;

public class UserLocationTransferObject1
{
    private String mSessionRoom;
    private String mSessionPhoneNumber;

    public UserLocationTransferObject1()
    {
    }

    /**
     * Throws NullPointerException if userLocation is null.
     */
    public UserLocationTransferObject1(UserLocation userLocation)
    {
        mSessionRoom = userLocation.getSessionRoom();
        mSessionPhoneNumber = userLocation.getSessionPhoneNumber();
    }

    /**
     * Hessian's deserializer calls readResolve to replace the decoded transfer object with the
     * returned model.
     */
    public UserLocation readResolve()
    {
        UserLocation userLocation = new UserLocation();
        userLocation.setSessionPhoneNumber(mSessionPhoneNumber);
        userLocation.setSessionRoom(mSessionRoom);
        return userLocation;
    }
}
