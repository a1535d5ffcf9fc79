/*
 * Checks up and down votes against both the screen and the server. Each vote taps a button and
 * waits for its toast, then compares the count on screen with the count from
 * JokeProcess.getJokeDetail. Screens and rows come from DetailTest's helpers, and every test calls
 * serve and login itself.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.login;
import static com.elraro.joke.TestSupport.serve;
import static com.elraro.joke.TestSupport.until;
import static com.torvenix.ui.DetailTest.details;
import static com.torvenix.ui.DetailTest.homeList;
import static com.torvenix.ui.DetailTest.itemDetails;
import static com.torvenix.ui.DetailTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;
import com.torvenix.view.BottomBar;
import com.torvenix.view.JokeDetailItemView;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voting a joke up or down: on a list row, on a detail page, and what the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/** Taps a vote button and waits for the toast it gives. */
	static void vote(View button, String toast) {
		ShadowToast.reset();
		button.performClick();
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int shown(View row, int id) {
		// The count text must parse as a plain integer.
		return Integer.parseInt(((TextView) row.findViewById(id)).getText().toString());
	}

	/** The joke's counts on the server now. */
	static int up(String jokeId) {
		// Reads the count through JokeProcess.getJokeDetail on every call, so it reflects the
		// votes just made.
		return Integer.parseInt(JokeProcess.getJokeDetail(jokeId).getUp());
	}

	static int down(String jokeId) {
		return Integer.parseInt(JokeProcess.getJokeDetail(jokeId).getDown());
	}

	@Test
	public void listRowVotesUpAndDown() {
		serve();
		login("1", "xiaoming", "小明");
		ListView list = homeList(Robolectric.buildActivity(BottomBar.class).setup().get());
		View row = row(list, "114");
		int before = shown(row, R.id.agree);
		vote(row.findViewById(R.id.agree_layout), "顶成功了!");
		// A successful up vote raises both the shown count and the server's count by one. A second
		// tap only gets the already-voted toast.
		assertEquals(before + 1, shown(row, R.id.agree));
		assertEquals(before + 1, up("114"));
		vote(row.findViewById(R.id.agree_layout), "已经顶过了!");

		row = row(list, "104");
		before = shown(row, R.id.disagree);
		vote(row.findViewById(R.id.disagree_layout), "倒成功了!");
		// A down vote lowers both the shown number and the server's number by one.
		assertEquals(before - 1, shown(row, R.id.disagree));
		assertEquals(before - 1, down("104"));
		vote(row.findViewById(R.id.disagree_layout), "已经倒过了!");
		// After a down vote, the up button also answers that the joke was already voted down, so
		// each joke takes one vote.
		vote(row.findViewById(R.id.agree_layout), "已经倒过了!");
	}

	/** The joke part of a detail page (its comment list's header). */
	static View header(JokeDetailItemView page) {
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptr_list)).getRefreshableView();
		// Position 1 of the comment list's adapter holds the joke's own view.
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void detailPageVotesUpAndDown() {
		serve();
		login("2", "xiaohong", "小红");
		JokeDetailsActivity detail = details("110");
		// Waits for the next page's content, so both pages can be voted on.
		until(() -> !detail.pageViewList.get(2).isEmpty());
		View joke = header(detail.pageViewList.get(1));
		int before = shown(joke, R.id.agree);
		vote(joke.findViewById(R.id.agree_layout), "顶成功了!");
		assertEquals(before + 1, shown(joke, R.id.agree));
		assertEquals(before + 1, up("110"));
		vote(joke.findViewById(R.id.agree_layout), "已经顶过了!");

		View next = header(detail.pageViewList.get(2));
		// Page 2 holds joke 109, the joke after 110.
		assertEquals("109", detail.pageViewList.get(2).getCurrentJokeInfo().getId());
		before = shown(next, R.id.disagree);
		vote(next.findViewById(R.id.disagree_layout), "倒成功了!");
		assertEquals(before - 1, shown(next, R.id.disagree));
		assertEquals(before - 1, down("109"));
		vote(next.findViewById(R.id.disagree_layout), "已经倒过了!");
	}

	@Test
	public void theServerRefusesASecondVoteOfAnAccount() {
		serve();
		login("5", "lili", "丽丽");
		View row = row(homeList(Robolectric.buildActivity(BottomBar.class).setup().get()), "117");
		vote(row.findViewById(R.id.agree_layout), "顶成功了!");
		int voted = up("117");

		// Started again, the app no longer knows of the vote; the server does.
		JokeData.getInstance().getIsUp().clear();
		row = row(homeList(Robolectric.buildActivity(BottomBar.class).setup().get()), "117");
		vote(row.findViewById(R.id.agree_layout), "失败了!");
		// A refused vote leaves the shown count unchanged.
		assertEquals(voted, shown(row, R.id.agree));
		ListView list = itemDetails("117").findViewById(R.id.lv_list);
		until(() -> list.getAdapter() != null);
		// A down vote on the item's details page is refused too, and the server's up count stays
		// the same.
		vote(list.getAdapter().getView(0, null, list).findViewById(R.id.disagree_layout), "已经投过票了");
		assertEquals(voted, up("117"));
	}
}
