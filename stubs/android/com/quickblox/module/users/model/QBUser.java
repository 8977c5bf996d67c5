// Stand-in for the QuickBlox SDK's chat user (QBUser): the login and password the chat sign-in
// takes, and the chat id it gives back.
package com.quickblox.module.users.model;

public class QBUser {
	private Integer id;
	private String login, password;

	public QBUser(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
