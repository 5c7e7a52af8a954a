/*
 * A MIDlet that also implements Runnable, holding a start timestamp, a worker thread, a running
 * flag and a frame counter, plus two static helpers. moveTo fills a two-short offset from the
 * source and target entities and then shifts the target by it. handleState dispatches on
 * entity.count and runs a fixed sequence of calls for each recognised count. Each sequence works
 * on entities reached by position through the slots arrays of entity and of World.getRoot(). Many
 * cases end by scheduling a delay or applying slot 5 to entity.slots[0].
 */
import javax.microedition.midlet.MIDlet;

public class thesimspool extends MIDlet implements Runnable {
	public boolean started;
	/**
	 * The long millisecond clock is cast to int, keeping only its low 32 bits, so the value can be
	 * negative; differences between two such values still give elapsed milliseconds across the
	 * wrap.
	 */
	public int startTime = (int) System.currentTimeMillis();
	public Thread thread;
	public boolean running;
	public int frameCount;

	public static void moveTo(Entity source, boolean flag, Entity target) {
		// computeClipOffset fills index 0 and index 1, and moveBy reads them in that order.
		short[] offset = new short[2];
		Logic.computeClipOffset(offset, source, flag, target);
		World.moveBy(offset[0], offset[1], target);
	}

	/**
	 * lType is read only by cases 97, 140, 172 and 188; case 85 overwrites its local copy before
	 * using it. Any count without a case returns without doing anything.
	 */
	public static void handleState(int lType, Entity entity) {
		switch (entity.count) {
		case 14: {
			Entity child = (Entity) entity.slots[2];
			Controller.setActive(false, (Entity) ((Entity) child.slots[3]).slots[0]);
			// values[1] is zeroed first and then copied, so child.values[8] also ends at 0.
			entity.values[1] = 0;
			child.values[8] = entity.values[1];
			Body.setTarget(0, (Entity) entity.slots[1]);
			return;
		}
		case 48: {
			entity.values[0] = 0;
			Controller.setActive(true, (Entity) ((Entity) ((Entity) entity.slots[2]).slots[3]).slots[0]);
			return;
		}
		case 57: {
			int level = Body.levelOf((Entity) entity.slots[2]);
			// Levels 0 and 1 run the unit loop and every other level runs updateMotion; both paths
			// then apply flag 4 and slot 5 with argument 3.
			if (level != 0 && level != 1) {
				Body.updateMotion(entity);
			} else {
				Body.selectItem(1, 1, false, (Entity) ((Entity) World.getRoot().slots[9]).slots[0]);
				// The loop bound comes from values[7] of entity.slots[2], so the array in
				// slots[14] must hold at least that many units. A unit whose count is 136 is shut
				// down rather than refreshed.
				for (int index = 0; index < ((Entity) entity.slots[2]).values[7]; index++) {
					Entity unit = ((Entity[]) ((Entity) entity.slots[0]).slots[14])[index];
					Body.setActive(true, unit);
					if (unit.count != 136)
						Body.refreshUnit(unit);
					else
						shutdownItem(unit);
				}
			}
			Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
			Controller.applyFlag(4, false, flags);
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 82: {
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 85: {
			Entity child3 = (Entity) entity.slots[2];
			entity.values[0] = 0;
			entity.values[2] = 0;
			if (World.hasSpecialItem((Entity) child3.slots[2])) {
				Entity child4 = (Entity) ((Entity) entity.slots[0]).slots[7];
				if (child4.count != 136)
					Body.refreshUnit(child4);
				else
					shutdownItem(child4);
			}
			// This block runs when the holder in slot 3 is not type 175, or when child3 is
			// visible.
			if (!Body.isType175((Entity) child3.slots[3]) || child3.visible != 0) {
				Entity child5 = (Entity) child3.slots[0];
				int best = -1;
				// Picks the flagged entry with the largest values[0]. The strict > keeps the lower
				// index on ties: if entries 2 and 5 are flagged and both hold 7, best is 2. If no
				// entry is flagged, best stays -1 and the panel is left alone.
				for (int index = 0; index < 16; index++)
					if (((Entity[]) child5.slots[0])[index].flag != 0
							&& (best == -1 || ((Entity[]) child5.slots[0])[index].values[0] > ((Entity[]) child5.slots[0])[best].values[0]))
						best = index;
				entity.values[1] = best;
				if (entity.values[1] != -1) {
					Entity panel = (Entity) ((Entity) entity.slots[0]).slots[8];
					Logic message = ((Logic[]) panel.slots[1])[entity.values[1]];
					int pose = -1;
					// best is always between 0 and 15, and each of those indices has a case, so
					// pose is always set here. For example, best 7 gives pose 0 and best 12 gives
					// pose 8.
					switch (entity.values[1]) {
					default:
						break;

					case 3:
					case 4:
					case 7:
					case 8:
						pose = 0;
						break;

					case 5:
					case 6:
					case 9:
						pose = 1;
						break;

					case 14:
					case 15:
						pose = 2;
						break;

					case 2:
						pose = 4;
						break;

					case 0:
						pose = 3;
						break;

					case 12:
						pose = 8;
						break;

					case 10:
						pose = 9;
						break;

					case 11:
						pose = 5;
						break;

					case 1:
						pose = 7;
						break;

					case 13:
						pose = 6;
						break;
					}
					Body.sendMessage(message, (Entity) panel.slots[2]);
					setFrame(pose, (Entity) panel.slots[0]);
					Controller.setActive(true, (Entity) panel.slots[3]);
					Body.selectItem(2, 1, false, (Entity) ((Entity) World.getRoot().slots[9]).slots[0]);
				}
			}
			if (child3.visible != 0) {
				Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
				// This local lType is 5 by default and 6 when the level is 2 or slot 7 carries
				// flag 4096. When child3 is not visible, a sound with -1 is played instead.
				lType = 5;
				if (Body.levelOf((Entity) entity.slots[2]) == 2 || Body.hasFlag(4096, (Entity) ((Entity) entity.slots[2]).slots[7]))
					lType = 6;
				Controller.applyFlag(lType, false, flags);
			} else {
				Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
				Body.playSound(-1, false, flags);
			}
			return;
		}
		case 87: {
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) ((Entity) child.slots[3]).slots[0];
			// Resets the holder's first entity, deactivates it, sets its flag, and then delays
			// child by 32768.
			World.resetState(child1);
			World.reset(child1);
			child.color = 0;
			Controller.setActive(false, child1);
			child1.flag = 1;
			Logic.setDelay(32768, child);
			return;
		}
		case 97: {
			Entity child7 = (Entity) entity.slots[2];
			Entity holder = (Entity) child7.slots[3];
			Entity child10 = (Entity) holder.slots[0];
			child7.color = 0;
			child10.values[3] = 0;
			Controller.setActive(true, child10);
			// Steering toward the holder needs all of these: the holder is not type 175,
			// child7.flag is set, and lType is not 6, 7 or -1.
			if (!Body.isType175(holder) && child7.flag != 0 && lType != 6 && lType != 7 && lType != -1)
				steerToward(holder);
			Entity steering = (Entity) child7.slots[1];
			steerTowards(rotateVector(2, child10), true, steering);
			// The target is 17 when entity 17 under root slot 9 is visible, and 0 otherwise.
			if (((Entity) ((Entity) World.getRoot().slots[9]).slots[17]).visible != 0)
				Body.setTarget(17, (Entity) entity.slots[1]);
			else
				Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.handleEvent(entity);
			Logic.setDelay(32768, child7);
			Logic.applyToSlot(5, 2, (Entity) entity.slots[0]);
			return;
		}
		case 140: {
			Entity child = (Entity) entity.slots[2];
			Entity child2 = (Entity) ((Entity) child.slots[3]).slots[0];
			// resetState runs only when lType is 5, whereas case 172 calls reset only when lType
			// is 6.
			if (lType == 5)
				World.resetState(child2);
			Entity child1 = (Entity) child.slots[1];
			steerTowards(rotateVector(2, child2), true, child1);
			Controller.updateSelection((Entity) entity.slots[1]);
			World.updateSprites((Entity) entity.slots[1]);
			Logic.setDelay(4096, child);
			applyLegPose(true, (Entity) entity.slots[1]);
			Logic.applyCommand((Entity) entity.slots[1]);
			return;
		}
		case 163: {
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) child.slots[3];
			Entity child2 = (Entity) child1.slots[0];
			child.color = 0;
			Controller.setActive(false, child2);
			Controller.setFlag(true, child);
			child2.flag = 1;
			if (!Body.isType175(child1)) {
				Controller.setActive(true, (Entity) ((Entity) entity.slots[1]).slots[67]);
				Controller.clearPending((Entity) entity.slots[1]);
				Logic.setDelay(16384, (Entity) entity.slots[2]);
			}
			Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.applyToSlot(5, 2, (Entity) entity.slots[0]);
			return;
		}
		case 172: {
			Entity child = (Entity) entity.slots[2];
			Entity child2 = (Entity) ((Entity) child.slots[3]).slots[0];
			if (lType == 6)
				World.reset(child2);
			Entity steering = (Entity) child.slots[1];
			steerTowards(rotateVector(2, child2), true, steering);
			Controller.updateSelection((Entity) entity.slots[1]);
			World.updateSprites((Entity) entity.slots[1]);
			entity.values[0] = -1;
			Logic.fadeStep(0, (Entity) ((Entity) ((Entity) entity.slots[2]).slots[3]).slots[0]);
			refreshPose(true, (Entity) entity.slots[1]);
			Logic.setDelay(8192, (Entity) entity.slots[2]);
			return;
		}
		case 188: {
			// The flag starts at 1 and is cleared further down. It stays 1 only at level 0 or 1
			// when options bit 2 is set and lType is not 0.
			entity.flag = 1;
			// options is read here, before settings.values[3] is zeroed, so the bit tests below
			// see the old value.
			int options = ((Entity) ((Entity) entity.slots[2]).slots[6]).values[3];
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) child.slots[5];
			// Within each pair only one event fires: 0x200 wins over 0x100, and 0x400 wins over
			// 0x800.
			if ((options & 0x200) != 0)
				Body.fireEvent(0, 1, true, child1);
			else if ((options & 0x100) != 0)
				Body.fireEvent(0, 0, true, child1);
			if ((options & 0x400) != 0)
				Body.fireEvent(8, 2, true, child1);
			else if ((options & 0x800) != 0)
				Body.fireEvent(9, 2, true, child1);
			// Empties 16 and then 50 paired entries, setting counts to 0 and indices to -1; the
			// arrays must be at least that long.
			for (int index = 15; index >= 0; index--) {
				((int[]) child.slots[13])[index] = 0;
				((int[]) child.slots[12])[index] = -1;
			}
			for (int index = 49; index >= 0; index--) {
				((int[]) child.slots[9])[index] = 0;
				((int[]) child.slots[8])[index] = -1;
			}
			child.values[0] = 0;
			if ((((Entity) child.slots[6]).values[3] & 2) != 0) {
				// Moves slots[3] to the next entry of slots[4], wrapping round. A kind index of 2
				// with values[7] of 3 gives 0. values[7] must be non-zero, or the % throws
				// ArithmeticException.
				int next = (getKindIndex((Entity) child.slots[3]) + 1) % child.values[7];
				child.slots[3] = ((Entity[]) child.slots[4])[next];
			}
			if (Body.levelOf(child) != 3)
				reset((Entity) ((Entity) child.slots[3]).slots[0]);
			Entity settings = (Entity) child.slots[6];
			settings.values[2] = 0;
			settings.values[11] = 0;
			settings.values[0] = 0;
			settings.values[1] = 0;
			settings.values[4] = 18;
			settings.flag = 0;
			settings.values[3] = 0;
			settings.values[5] = 0;
			settings.color = 0;
			settings.mode = 0;
			int kind = World.getMode((Entity) settings.slots[2]);
			// Kinds 0 and 1 set alpha from isClear. Kind 2 stores in values[8] the first body from
			// index 1 up that has any of the low five stateBits set, leaving values[8] unchanged
			// if none has. Other kinds at level 3 reset child4, and count 56 also clears values 1
			// and 2.
			if (kind != 0 && kind != 1) {
				if (kind == 2) {
					Entity bodies = (Entity) ((Entity) settings.slots[2]).slots[5];
					for (int index = 1; index < settings.values[6]; index++) {
						if ((((Body[]) bodies.slots[0])[index].stateBits & 0x1f) != 0) {
							settings.values[8] = index;
							break;
						}
					}
				} else if (Body.levelOf((Entity) settings.slots[2]) == 3) {
					Entity child4 = (Entity) settings.slots[3];
					if (child4.count != 56) {
						child4.flag = 1;
						child4.values[0] = 0;
					} else {
						child4.flag = 1;
						child4.values[0] = 0;
						child4.values[2] = 0;
						child4.values[1] = 0;
					}
				}
			} else {
				Entity owner = (Entity) Logic.getOwner((Entity) ((Entity) World.getRoot().slots[9]).slots[7]).slots[3];
				settings.alpha = (short) (Logic.isClear(owner.values[0], settings) ? 1 : 0);
			}
			for (int index = 0; index < settings.values[6]; index++)
				((boolean[]) settings.slots[0])[index] = false;
			reset((Entity) settings.slots[1]);
			reset((Entity) child.slots[2]);
			reset((Entity) child.slots[7]);
			reset((Entity) child.slots[0]);
			int level = Body.levelOf((Entity) entity.slots[2]);
			if (level != 0 && level != 1) {
				entity.flag = 0;
			} else {
				if ((options & 2) != 0) {
					if (lType == 0)
						entity.flag = 0;
				} else {
					entity.flag = 0;
				}
				// The delay is scheduled only when none of the mask bits are set in values[6].
				if ((((Entity) entity.slots[2]).values[6] & 0x447f) == 0)
					Logic.setDelay(32768, (Entity) entity.slots[2]);
			}
			Body.updateMotion(entity);
			return;
		}
		case 199: {
			Entity child6 = (Entity) entity.slots[2];
			Entity child9 = (Entity) ((Entity) child6.slots[2]).slots[11];
			Body.clearCounters(child6);
			reset(child9);
			Entity target = (Entity) ((Entity) child6.slots[3]).slots[0];
			if (((Entity) child6.slots[6]).values[9] == 2) {
				// When values[9] is 2, the heading is random and the tilt is shifted by -3277 so
				// that its range centres on zero. Otherwise a holder that is not type 175 gets
				// both zeroed.
				short angle = Logic.randomShort((short) 0, (short) 32700);
				int tilt = Logic.randomShort((short) 0, (short) 6554) - 3277;
				target.values[2] = tilt;
				target.values[1] = angle;
			} else if (!Body.isType175((Entity) child6.slots[3])) {
				target.values[2] = 0;
				target.values[1] = 0;
			}
			Entity position = new Entity(7);
			Entity velocity = new Entity(7);
			rotateVector(2, target);
			// 16.16 fixed-point arithmetic
			int scale = (int) ((long) ((int) ((long) (target.values[6] - Body.computeCos(16, target.values[3])) * target.values[7] >> 16)
					+ target.values[1]) * 262144 >> 16);
			int untilted;
			if (target.values[2] == 0)
				untilted = 1;
			else
				untilted = 0;
			// The heading is set only when the tilt is non-zero, and the tilt's sign is flipped
			// when values[1] is odd.
			if (untilted == 0) {
				if ((target.values[1] & 1) != 0)
					setHeading(-target.values[2], target);
				else
					setHeading(target.values[2], target);
				Controller.updateHeading(target.values[2], target);
			}
			// The position takes the x and z of the slot 3 vector scaled by scale; y is always 0.
			position.values[0] = (int) ((long) ((Entity) target.slots[3]).values[0] * scale >> 16);
			position.values[1] = 0;
			position.values[2] = (int) ((long) ((Entity) target.slots[3]).values[2] * scale >> 16);
			int dx = (int) ((long) (int) ((long) target.values[5] * scale >> 16) * 1980644 >> 16);
			int dy = (int) ((long) (int) ((long) target.values[4] * scale >> 16) * 1980644 >> 16);
			// A zero or negative sum, including one that wrapped on overflow, leaves the velocity
			// at zero.
			int lengthSquared = (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + 0;
			if (lengthSquared <= 0) {
				velocity.values[0] = 0;
				velocity.values[1] = 0;
				velocity.values[2] = 0;
			} else {
				int length = Body.isqrt(16, lengthSquared);
				// 2^62 / length >> 30 equals 2^32 / length, which is 1/length in 16.16. For dx=3.0
				// and dy=4.0, length is 5.0 (327680) and inverse is 13107, about 0.2. The unit
				// vector (0.6, 0.8) is transformed through slot 2 and then scaled back by length.
				int inverse = (int) (4611686018427387904L
						/ Body.isqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + 0) >> 30);
				Logic.transformVector(velocity, (int) ((long) dx * inverse >> 16), (int) ((long) dy * inverse >> 16), (int) (0L * inverse >> 16), 16,
						(Entity) target.slots[2]);
				velocity.values[0] = (int) ((long) velocity.values[0] * length >> 16);
				velocity.values[1] = (int) ((long) velocity.values[1] * length >> 16);
				velocity.values[2] = (int) ((long) velocity.values[2] * length >> 16);
			}
			Entity table = (Entity) child6.slots[2];
			int px = position.values[0];
			int py = position.values[1];
			int pz = position.values[2];
			int vx = velocity.values[0];
			int vy = velocity.values[1];
			int vz = velocity.values[2];
			int sx = px;
			int sy = py;
			int sz = pz;
			int svx = vx;
			int svy = vy;
			int svz = vz;
			// When the table's values[9] is 2, position and velocity are both multiplied by
			// 72090/65536, about 1.1.
			if (((Entity) ((Entity) table.slots[10]).slots[6]).values[9] == 2) {
				sx = (int) ((long) px * 72090 >> 16);
				sy = (int) ((long) py * 72090 >> 16);
				sz = (int) ((long) pz * 72090 >> 16);
				svx = (int) ((long) vx * 72090 >> 16);
				svy = (int) ((long) vy * 72090 >> 16);
				svz = (int) ((long) vz * 72090 >> 16);
			}
			// Only the first body is launched: it gets the path and stats, is marked active and
			// flagged, and the table's flag is cleared.
			Body body = ((Body[]) ((Entity) ((Entity) table.slots[10]).slots[5]).slots[0])[0];
			Body.initPath(sx, sy, sz, body);
			Body.setStats(svx, svy, svz, body);
			body.active = true;
			body.flagged = true;
			table.flag = 0;
			Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.setDelay(32768, child6);
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 207: {
			Entity owner = (Entity) entity.slots[0];
			// Stores the owner's unit at the kind index in entity.slots[3], then refreshes it, or
			// shuts it down if its count is 136.
			int kindIndex = getKindIndex((Entity) ((Entity) entity.slots[2]).slots[3]);
			Entity unit = ((Entity[]) owner.slots[14])[kindIndex];
			entity.slots[3] = unit;
			Entity current = (Entity) entity.slots[3];
			if (current.count != 136) {
				Body.refreshUnit(current);
				return;
			}
			shutdownItem(current);
			return;
		}
		default:
			return;
		}
	}
}
