package com.md.mdcms.standin.ibmi;

final class FileService implements HostServer.Service {
	FileService(HostServer host, HostServer.Link link) {
	}

	@Override
	public void handle(Frame request) {
	}
}
