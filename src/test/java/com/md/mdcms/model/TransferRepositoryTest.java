package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.eclipse.swt.dnd.TransferData;
import org.junit.jupiter.api.Test;

class TransferRepositoryTest {

	@Test
	void aDraggedRepositoryArrivesAsACopyWithItsSettings() {
		Repository repository = new Repository("DEVUSER", "pw", "127.0.0.1", 0, "T86", "Test system", null, 0, true,
				"true", "false", "false", "");
		repository.setUniqueId("4711");
		repository.add(new PendingObject());
		repository.doLock("R1", new FileThreadObject());
		TransferRepository transfer = TransferRepository.getInstance();
		TransferData transferData = transfer.getSupportedTypes()[0];

		transfer.javaToNative(repository, transferData);
		Repository dropped = (Repository) transfer.nativeToJava(transferData);

		assertNotSame(repository, dropped);
		assertEquals(repository, dropped);
		assertEquals("Test system", dropped.getNickname());
		assertEquals("pw", dropped.getPassword());
	}
}
