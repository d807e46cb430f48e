/*
 * Checks that DAL_OrderTOJson.SaveCartToJson keeps only ticked cart lines, replaces whatever an
 * earlier save stored, numbers its rows from 1 and takes the unit price from 本站价.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DAL_OrderTOJsonTest {

	/**
	 * Each line gets 三团价 one below 本站价 and quantity 2, so the saved 单价 shows which of the two
	 * prices was kept.
	 */
	private static Model.CartList.Info line(String no, int chk, float price) {
		Model.CartList.Info info = new Model.CartList.Info();
		info.编号 = no;
		info.chk = chk;
		info.本站价 = price;
		info.三团价 = price - 1;
		info.数量 = 2;
		return info;
	}

	@Test
	public void keepsOnlyTheTickedLinesNumberedFromOneReplacingTheOldOnes() {
		DAL_OrderTOJson dal = new DAL_OrderTOJson(RuntimeEnvironment.getApplication());
		dal.SaveCartToJson(Arrays.asList(line("A", 1, 1f), line("B", 1, 2f), line("C", 1, 3f)));
		// This save drops unticked X and replaces A, B and C, so Y and Z come back with ids 1 and
		// 2, and Y is priced 6.5 rather than 5.5.
		dal.SaveCartToJson(Arrays.asList(line("X", 0, 5f), line("Y", 1, 6.5f), line("Z", 1, 7f)));

		List<Model.OrderTOJson> saved = dal.where("1=1");
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(0).id);
		assertEquals("Y", saved.get(0).商品编号);
		assertEquals(6.5f, saved.get(0).单价, 0f);
		assertEquals(2, saved.get(0).数量);
		assertEquals(2, saved.get(1).id);
		assertEquals("Z", saved.get(1).商品编号);
	}
}
