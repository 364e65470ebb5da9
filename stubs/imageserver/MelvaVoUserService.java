/*
 * Part of the image server's stand-in: the viewer's user service (MelvaVoUserServiceProtocol1 on
 * /MelvaVoService/MelvaVoService), where the Messaging tab's Set Location records where the user
 * works: a room and a phone number, kept with the users (Users) for the chat server's contact
 * details (ChatContactDetails).
 */
package imageserver;

import com.syrobex.ivservice.protocol.intelevieweruserservice.MelvaVoUserService1;
import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;

final class MelvaVoUserService implements MelvaVoUserService1
{
	private final Users users;

	MelvaVoUserService(Users users)
	{
		this.users = users;
	}

	@Override
	public void setUserLocation(String userName, UserLocation userLocation)
	{
		users.setLocation(userName, userLocation);
		ChatServer.locationChanged(userName);
	}
}
