/*
 * Checks DeviceInfo's round trip through the database that starting the main screen creates: two
 * lights are stored, one is renamed and changed, read back by id and by address, listed, and then
 * both rows are deleted.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceStoreTest extends AppTest {

	@Test
	public void lightsAreStoredReadUpdatedAndDeleted() {
		startMain();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(MyApp.DBName).exists());
		DeviceInfo desk = DeviceInfo.newDeviceInfo("Desk", ADDRESS, "Smart Light");
		DeviceInfo hall = DeviceInfo.newDeviceInfo("Hall", "66:77:88:99:AA:BB", "Smart Light");
		assertTrue(desk.getId() > 0);

		desk.setName("Lamp");
		desk.setSwitches(4);
		desk.setIs_open(9);
		desk.save();
		DeviceInfo read = DeviceInfo.get(desk.getId());
		assertEquals("Lamp", read.getName());
		assertEquals(4, read.getSwitches());
		assertEquals(9, read.getIs_open());
		assertEquals(desk.getId(), DeviceInfo.get(ADDRESS).getId());
		// Desk was stored first, so its new name leads both lists and Hall follows.
		assertEquals(Arrays.asList("Lamp", "Hall"), DeviceInfo.getAllName());
		assertEquals(Arrays.asList(ADDRESS, "66:77:88:99:AA:BB"), DeviceInfo.getAllMacAddress());
		assertEquals(2, DeviceInfo.getAll().size());

		hall.delete();
		assertFalse(DeviceInfo.checkIfExist("66:77:88:99:AA:BB"));
		assertTrue(DeviceInfo.checkIfExist(ADDRESS));
		DeviceInfo.delete(desk.getId());
		// Once the row is gone both lookups return null rather than an empty object.
		assertNull(DeviceInfo.get(desk.getId()));
		assertNull(DeviceInfo.get(ADDRESS));
		assertTrue(DeviceInfo.getAll().isEmpty());
	}
}
