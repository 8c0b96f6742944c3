/*
 * Orders SortGame objects ascending by id from the subtraction of ids; any other argument type
 * throws ClassCastException.
 */
package com.kf.main.utils;

import com.kf.main.domain.SortGame;

import java.util.Comparator;

public class ComparatorGameServer  implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		SortGame gs1=(SortGame)arg0;
		SortGame gs2=(SortGame)arg1;
		return (int) (gs1.getId()-gs2.getId());
	}

}
