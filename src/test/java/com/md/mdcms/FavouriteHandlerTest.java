/*
 * Checks that favourites lists survive a round trip through files in a temporary folder: first the
 * defaults written by MdUtil, then a single saved item with an empty icon and function. Each test
 * points the static folder path at its own temporary directory first, because the handlers read
 * and write there.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.model.Item;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavouriteHandlerTest {

	@TempDir
	Path dir;

	@Test
	void theDefaultFavouritesAreStoredAndReadBack() {
		// The static path stays set after a test, so each test sets it again rather than relying
		// on the previous one.
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.toString();

		MdUtil.initializeFavourites();

		List<Item> objectList = FavouriteHandler.getFavouritesOptionsFromFile("C.OBJ.LST");
		assertEquals(2, objectList.size());
		assertEquals("VIEWSRC", objectList.get(0).getId());
		assertEquals("EDITSRC", objectList.get(1).getId());
		assertTrue(objectList.get(1).isFavourite());
		assertEquals("COMPSRC", FavouriteHandler.getFavouritesOptionsFromFile("X.SRCS.LST").get(1).getId());
	}

	@Test
	void aFavouriteWithoutIconAndFunctionIsReadBack() {
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.toString();
		Item item = new Item();
		item.setId("VIEWSRC");
		item.setValue("View source");
		item.setIcon("");
		item.setFunction("");
		item.setFavourite(true);

		FavouriteHandler.saveFavourites("C.OBJ.LST", Arrays.asList(item));

		List<Item> objectList = FavouriteHandler.getFavouritesOptionsFromFile("C.OBJ.LST");
		assertEquals(1, objectList.size());
		assertEquals("VIEWSRC", objectList.get(0).getId());
		// An empty function must come back as an empty string, not null.
		assertEquals("", objectList.get(0).getFunction());
	}
}
