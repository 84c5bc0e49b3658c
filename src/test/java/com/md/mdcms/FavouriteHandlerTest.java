package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.model.Item;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavouriteHandlerTest {

	@TempDir
	Path dir;

	@Test
	void theDefaultFavouritesAreStoredAndReadBack() {
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.toString();

		// Writes the default lists into the perm folder; the reads below parse them back with
		// their ids in written order.
		MdUtil.initializeFavourites();

		List<Item> objectList = FavouriteHandler.getFavouritesOptionsFromFile("C.OBJ.LST");
		assertEquals(2, objectList.size());
		assertEquals("VIEWSRC", objectList.get(0).getId());
		assertEquals("EDITSRC", objectList.get(1).getId());
		assertTrue(objectList.get(1).isFavourite());
		assertEquals("COMPSRC", FavouriteHandler.getFavouritesOptionsFromFile("X.SRCS.LST").get(1).getId());
	}
}
