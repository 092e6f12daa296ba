/*
 * Holds the menu entries shown in MainActivity's list, each with a screen id, a title and an icon
 * resource. The static block fills ITEMS, which fixes the list order, and ITEM_MAP, which finds an
 * entry by id. ACTIVITY_MAIN_MENU gets no entry, so the list starts at id 1.
 */
package com.torratec.wifitool.userinterface;

import com.torratec.wifitool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivityContent 
{
	/****************************************************************************\
		
		Temporary Test Content
		
	\****************************************************************************/

		public static class MainItem
		{
			public int id;
			public String title;
			public int image;
			
			public MainItem(int id_, String content_, int image_)
			{
				id = id_;
				title = content_;
				image = image_;
			}
			
			@Override
			public String toString()
			{
				return title;
			}
		}
		
		public static ArrayList<MainItem> ITEMS = new ArrayList<MainItem>();
		public static Map<Integer, MainItem> ITEM_MAP = new HashMap<Integer, MainItem>();

		/**
		 * Adds the item to both collections. A repeated id would replace the map entry, while
		 * ITEMS would keep both items.
		 */
		private static void addItem(MainItem item) 
		{
			ITEMS.add(item);
			ITEM_MAP.put(item.id, item);
		}
	
		static 
		{	
			addItem(new MainItem(MainActivity.ACTIVITY_CALL_TEMPO, "Call Tempo Device", R.drawable.call_tempo));
			addItem(new MainItem(MainActivity.ACTIVITY_CALL_MOBILE, "Call Mobile Device", R.drawable.call_mobile));
			addItem(new MainItem(MainActivity.ACTIVITY_ANSWER_MOBILE, "Answer Mobile Device", R.drawable.answer_mobile));
			addItem(new MainItem(MainActivity.ACTIVITY_STREAM_IMU, "Start IMU Stream", R.drawable.stream_imu));
			// Tools
			addItem(new MainItem(MainActivity.ACTIVITY_BLE_INTERFACE, "WiFi Heat Map Tool", R.drawable.bluetooth));
			addItem(new MainItem(MainActivity.ACTIVITY_FIELD_TOOL, "Field Tool", R.drawable.gear1));
			addItem(new MainItem(MainActivity.ACTIVITY_SETTINGS, "Default Settings", R.drawable.settings));


		}

}
