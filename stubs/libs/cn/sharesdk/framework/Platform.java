// Stand-in for ShareSDK (cn.sharesdk): a share target such as a chat app or a microblog.
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
