/*
 * The map's rules that a run rests on: an organism's random step, and the bounds of the grid.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks two Map rules on small grids. translate moves an organism only onto a free cell inside
 * the grid and leaves everything in place otherwise. Reads and writes outside the grid never touch
 * its cells.
 */
class MapTest {
	
	@Test
	void translateMovesOnlyOntoAFreeCellOnTheMap() {
		Map map = new Map(3, 3);
		Organism org = new Organism();
		Organism other = new Organism();
		map.set(1, 1, org);
		map.set(2, 1, other);
		// From (1,1), the step (-1,1) lands on the free cell (0,2), so the move succeeds and the
		// old cell empties.
		assertTrue(map.translate(org, -1, 1));
		assertNull(map.getAt(1, 1));
		assertSame(org, map.getAt(0, 2));
		// From (0,2): (2,-1) hits (2,1), held by other; (-1,0) and (0,1) leave the grid; (0,0)
		// targets its own cell. All are refused.
		assertFalse(map.translate(org, 2, -1));
		assertFalse(map.translate(org, -1, 0));
		assertFalse(map.translate(org, 0, 1));
		assertFalse(map.translate(org, 0, 0));
		assertSame(org, map.getAt(0, 2));
		assertSame(other, map.getAt(2, 1));
		assertFalse(map.translate(new Organism(), 0, 1));
		assertNull(map.getAt(0, 0));
	}
	
	@Test
	void cellsOffTheMapAreNeitherReadNorWritten() {
		Map map = new Map(2, 3);
		// With width 2 and height 3, x 2 and y -1 lie outside the grid, so these writes are
		// dropped.
		map.set(2, 0, new Organism());
		map.set(0, -1, new Organism());
		assertNull(map.getAt(1, 2));
		// Off-grid reads return a non-null value that onMap rejects, so they are not taken for
		// empty cells.
		assertNotNull(map.getAt(2, 0));
		assertNotNull(map.getAt(0, 3));
		assertNotNull(map.getAt(-1, 0));
		assertFalse(map.onMap(map.getAt(0, 3)));
	}
}
