package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Connectors (job 27) and equations (job 28). Objects are 20x20 rectangles on a 200x100 root; "a"
// sits at the root's centre, so its connectors' positions as written are already its parent-frame
// ones (x right, y down). The root's start program moves objects and sets values.
class ConnectorEquationTest {
	final ContentWriter c = new ContentWriter(200, 100);
	/**
	 * a at left 90, top 40 gives centre offsets of 90 + 10 - 100 = 0 and 50 - (40 + 10) = 0.
	 */
	final ContentWriter.Obj r = c.root, a = r.rect("a", 90, 40, 20, 20, 0, -1);
	AppletHost host;

	@AfterEach
	void close() {
		if (host != null) host.close();
	}

	ContentWriter.Conn conn(ContentWriter.Obj o, double x, double y, int lock) {
		ContentWriter.Conn k = o.conn(x, y);
		k.lock = lock;
		return k;
	}

	void run(int start) throws Exception {
		r.on(23, r, start);
		host = LoadTest.open(c, 200, 100);
		Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > 0);
	}

	TObj obj(String name) { return host.applet.rootObj.GetObjByName(name); }

	double value(ContentWriter.Var v) { return host.applet.ValDataTbl[v.idx].dDatap[0]; }

	@Test
	void connectorsLinkWhenTheyMeetAndPassAValueToTheOthersProgram() throws Exception {
		ContentWriter.Obj b = r.rect("b", 150, 40, 20, 20, 0, -1);
		ContentWriter.Var va = a.var("v", 0.0), vb = b.var("v", 0.0), got = b.var("got", 0.0);
		// Connector 0 in each owner's list carries the value.
		va.connector = vb.connector = 0;
		conn(a, 10, 0, 0).val = va.slot;
		// b sits at 150 + 10 - 100 = 60, so its connector starts at 50 and meets a's at 10 once
		// b.x = 20.
		conn(b, -10, 0, 0).val = vb.slot;
		// got = v + 1, so 6 shows that 5 arrived.
		vb.onChange(b, b.prog(0, 0, 8, got.slot, 6, vb.slot, 3, 1, 26, 14, 2, 1, 1));
		// b.x = 20 brings b's connector onto a's; then a.v = 5
		run(r.prog(0, 0, 8, r.prop("bx", b, 2), 3, 20, 14, 2, 1, 8, r.ref("av", va), 3, 5, 14, 2, 1, 1));
		assertSame(obj("a").ConnectorList[0], obj("b").ConnectorList[0].LinkedList.Items[0]);
		assertEquals(6.0, value(got), "b's program saw 5 on its connector");
	}

	@Test
	void aLockedConnectorDragsItsObject() throws Exception {
		ContentWriter.Obj d = r.rect("d", 150, 40, 20, 20, 0, -1);
		// d's connector is locked and sits 10 left of d's centre.
		conn(a, 10, 0, 0).link(conn(d, -10, 0, 1));
		run(r.prog(0, 0, 8, r.prop("ax", a, 2), 3, 30, 14, 2, 1, 8, r.prop("ay", a, 3), 3, 20, 14, 2, 1, 1));
		// a's connector ends at x 30 + 10 = 40, which moves d's centre to 50.
		assertEquals("50.0 20.0", obj("d").FPosX + " " + obj("d").FPosY, "d's connector follows a's to (40, -20)");
	}

	// d, also centred, has two locked connectors: d1 linked to a's and d2 where a's goes, so the
	// pull on d1 ends at once. d then moves away: its links must follow.
	@Test
	void aPullEndingOnTheOtherLockedConnectorLeavesLinksUpdating() throws Exception {
		ContentWriter.Obj d = r.rect("d", 90, 40, 20, 20, 0, -1);
		conn(a, 0, 0, 0).link(conn(d, -20, 0, 1));
		// d2 at 30 is where a's connector lands once a.x = 30.
		conn(d, 30, 0, 1);
		run(r.prog(0, 0, 8, r.prop("ax", a, 2), 3, 30, 14, 2, 1, 8, r.prop("dy", d, 3), 3, -40, 14, 2, 1, 1));
		assertEquals(-40.0, obj("d").FPosY);
		assertNull(obj("d").ConnectorList[1].LinkedList, "d2 no longer meets a's connector");
	}

	// Equation k's program hands it its arguments (opcode 42): per value a coefficient (and one
	// index per array level), then the constant: sum of coefficient * value = constant.
	int equation(int k, double... args) {
		// The program starts with 0, 0, and each argument is pushed as 4 and a double index. The
		// caller adds the closing 1 or more code.
		int p = r.prog(0, 0);
		for (double v : args) r.prog(4, r.dbl(v));
		r.prog(42, k);
		return p;
	}

	@Test
	void anEquationPairSolvesForItsUnknown() throws Exception {
		ContentWriter.Var x = r.var("x", 0.0), y = r.var("y", 0.0);
		x.flags = y.flags = 1;
		x.equs.addAll(List.of(0, 1));
		y.equs.add(1);
		int p0 = equation(0, 1, 3);
		// Ends equation 0's program: 1 * x = 3.
		r.prog(1);
		r.equ(p0, new int[] {x.slot}, 1, 3); // x = 3
		int p1 = equation(1, 1, 1, 10);
		r.prog(1);
		r.equ(p1, new int[] {x.slot, y.slot}, 1, 1, 10); // x + y = 10
		run(p0);
		assertEquals("3.0 7.0", value(x) + " " + value(y));
	}

	@Test
	void anEquationOverA2DElementUsesTheProgramsLayout() throws Exception {
		// The single value 0 is repeated over all 12 elements.
		ContentWriter.Var arr = r.var("a", new double[] {0}).dims(4, 3), rr = r.var("r", 0.0);
		arr.flags = 1;
		arr.equs.add(0);
		// Coefficient 1, indices 1 and 2, constant 5.
		int p = equation(0, 1, 1, 2, 5);
		r.prog(8, rr.slot, 3, 1, 3, 2, 7, arr.slot, 2, 14, 2, 1, 1); // then r = a[1, 2]
		r.equ(p, new int[] {arr.slot}, 1, 1, 2, 5); // a[1, 2] = 5
		run(p);
		assertEquals(5.0, value(rr));
	}
}
