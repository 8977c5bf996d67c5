// Stand-in for the QuickBlox SDK's chat sign-in (QBUsers.signIn). It reaches no chat service: it
// accepts any user with a login and password and gives it a chat id derived from its login.
package com.quickblox.module.users;

import com.quickblox.module.users.model.QBUser;

public class QBUsers {

	public static QBUser signIn(QBUser user) throws Exception {
		if (user.getLogin() == null || user.getLogin().isEmpty() || user.getPassword() == null || user.getPassword().isEmpty())
			throw new Exception("login and password required");
		user.setId(Math.abs(user.getLogin().hashCode() % 1000000) + 1);
		return user;
	}
}
