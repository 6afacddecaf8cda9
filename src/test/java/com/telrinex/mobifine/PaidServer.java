package com.telrinex.mobifine;

import java.io.IOException;

import mobifine.server.MobiFineServer;

/** Test side only: the server stand-in with every line paid for 30 days, for the gated jobs. */
public class PaidServer extends MobiFineServer {

	private PaidServer(int port) throws IOException {
		super(port, dataFolder());
	}

	public static MobiFineServer start(int port) throws IOException {
		return new PaidServer(port);
	}

	@Override
	protected int daysLeft(String number) {
		return 30;
	}
}
