/*
 * Game canvas that turns platform key, resize and visibility callbacks into posted events and
 * redraws by merging dirty rectangles and rendering each one clipped. Its static helpers work on
 * shared GameObject slots: list key handling, record-store save and load with a marker and
 * version, stepping 16.16 fixed-point animations, loading and releasing assets into fixed ref
 * slots, building objects per action code, and triggers. Painting reads the static dirtyRegions
 * list and the instance screen, and both must be set before the first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {
	public static int mode;
	/**
	 * Starts true, and each paint clears it; it is set again when the midlet requested a refresh.
	 */
	public static boolean fullRepaint = true;
	public boolean painted;
	public static int tick;
	public static int[] intTable;
	/**
	 * refs[0] is invalidated on show and after a requested refresh, and refs[6] supplies the
	 * MIDlet whose Display vibrates.
	 */
	public static GameObject root;
	public static short[] shortTable;
	public static int index;
	public static GameObject current;
	public static int[] intBuffer;
	public static int[] intValues;
	/**
	 * Region list used by paint: refs[3], refs[4], refs[5] and refs[2] hold x, y, width and
	 * height, refs[0] holds areas, ints[2] is the count, ints[1] the waste limit for merging and
	 * ints[0] the render cursor.
	 */
	public static GameObject dirtyRegions;
	public static GameCanvas instance;
	public static thesimspool midlet;
	public static GameObject[] objects;
	/**
	 * Each paint resizes it to the full canvas and stores the current Graphics in refs[7].
	 */
	public GameObject screen;

	public static int getValue(GameObject obj) {
		// A shift by zero leaves ints[1] as it is; trigger tests only its sign.
		return obj.ints[1] << 0;
	}

	/**
	 * Returns true when the action is consumed. -114 activates the target, -128 highlights both
	 * buttons in refs[5] and refs[6], -125 is a pointer hit test, and -121, -120 and -119 are key
	 * actions.
	 */
	public static boolean handleEvent(GameObject source, int action, int key, GameObject target) {
		if (action == -114) {
			thesimspool.activate(target);
			return true;
		}
		if (action == -128) {
			if ((GameObject) target.refs[5] != null) {
				boolean pressed;
				// A non-zero key turns the highlight on and zero turns it off.
				if (key != 0) {
					pressed = true;
				} else {
					pressed = false;
				}
				Toolkit.setHighlight(pressed, false, (GameObject) target.refs[5]);
				Toolkit.setHighlight(pressed, false, (GameObject) target.refs[6]);
			}
			return false;
		}
		if (action == -125) {
			boolean firstHit = (GameObject) target.refs[5] != null && Animation.contains(source, (GameObject) target.refs[5]);
			boolean secondHit = (GameObject) target.refs[6] != null && Animation.contains(source, (GameObject) target.refs[6]);
			// Fires -111 only for key 0 or 3 when the source lies inside one of the two buttons.
			if ((key == 0 || 3 == key) && (firstHit || secondHit)) {
				thesimspool.dispatch(target, -111, 1, target);
			}
		} else if (action == -121 || action == -120 || action == -119) {
			// Arrow keys move along the list's axis
			int direction = 0;
			// When props[1] is non-zero, keys 1 and 2 give -1 and +1; otherwise keys 3 and 4 do.
			if (target.props[1] != 0) {
				if (key == 1) {
					direction = -1;
				} else if (key == 2) {
					direction = 1;
				}
			} else if (key == 3) {
				direction = -1;
			} else if (key == 4) {
				direction = 1;
			}
			if (direction != 0) {
				// An empty list still consumes the key, so nothing else reacts to it.
				if (target.ints[1] <= 0) {
					return true;
				}
				if ((GameObject) target.refs[5] != null) {
					GameObject button;
					// Direction +1 presses refs[5] and -1 presses refs[6]; the press flag is false
					// only for -121.
					if (direction == 1) {
						button = (GameObject) target.refs[5];
					} else {
						button = (GameObject) target.refs[6];
					}
					Core.press(-121 != action, button);
				} else if (-121 == action) {
					thesimspool.dispatch(target, -111, 1, target);
				}
				// Only -119 scrolls, by the same direction.
				if (action == -119) {
					if (target.type != 0) {
						Core.scroll(direction, true, target);
					} else {
						Core.scroll(direction, true, target);
					}
				}
				return true;
			}
			// Otherwise look for a child bound to the pressed key
			boolean handled = false;
			if (target.type == 0) {
				for (int n = 0; n < target.ints[1]; n++) {
					GameObject child = ((GameObject[]) target.refs[4])[n];
					// Skips a child that is off (props[1] is 0) while target.props[4] is set, or
					// whose bound key, the low byte of props[5], differs; for example props[5] of
					// 0x105 binds key 5.
					if (child.props[1] == 0 && target.props[4] != 0 || key != (byte) child.props[5]) {
						continue;
					}
					// The first matching child is selected and then pressed, and the loop stops.
					thesimspool.select(n, true, true, true, target);
					Core.press(action != -121, child);
					handled = true;
					break;
				}
			}
			if (handled) {
				return true;
			}
		}
		return false;
	}

	public static void triggerDefault(GameObject obj) {
		// Type 167 only zeroes state, type 121 triggers with -1 and every other type with 0.
		short type = obj.type;
		if (type != 167) {
			if (type != 121) {
				trigger(0, obj);
				return;
			}
			trigger(-1, obj);
			return;
		}
		obj.state = 0;
	}

	private static void loadAssets(GameObject source, GameObject target) {
		// Copies resources 3 to 10 and 67 to 78 into fixed ref slots; releaseAssets nulls these
		// same 20 slots, so both lists must change together.
		target.refs[24] = (GameObject) Toolkit.getResource(5, source);
		target.refs[15] = (GameObject) Toolkit.getResource(6, source);
		target.refs[18] = (GameObject) Toolkit.getResource(7, source);
		target.refs[17] = (GameObject) Toolkit.getResource(8, source);
		target.refs[14] = (GameObject) Toolkit.getResource(9, source);
		target.refs[16] = (GameObject) Toolkit.getResource(10, source);
		target.refs[23] = (GameObject) Toolkit.getResource(3, source);
		target.refs[13] = (GameObject) Toolkit.getResource(4, source);
		target.refs[9] = (GameObject) Toolkit.getResource(67, source);
		target.refs[28] = (short[]) Toolkit.getResource(68, source);
		target.refs[27] = (short[]) Toolkit.getResource(69, source);
		target.refs[8] = (GameObject) Toolkit.getResource(73, source);
		target.refs[26] = (short[]) Toolkit.getResource(74, source);
		target.refs[25] = (short[]) Toolkit.getResource(75, source);
		target.refs[11] = (GameObject) Toolkit.getResource(70, source);
		target.refs[31] = (short[]) Toolkit.getResource(71, source);
		target.refs[32] = (short[]) Toolkit.getResource(72, source);
		target.refs[10] = (GameObject) Toolkit.getResource(76, source);
		target.refs[29] = (short[]) Toolkit.getResource(77, source);
		target.refs[30] = (short[]) Toolkit.getResource(78, source);
	}

	public static void clearBuffers(GameObject obj) {
		// Nulls each buffer but keeps the array and its length.
		for (int n = 0; n < ((short[][]) obj.refs[5]).length; n++) {
			((short[][]) obj.refs[5])[n] = null;
		}
	}

	// Writes the children to the record store when write is non-zero, otherwise reads them back
	public static boolean persist(int write, GameObject obj) {
		if (write != 0) {
			// Rewrites the record only if some child has bit 0x4000000 set in ints[1].
			boolean anyChanged = false;
			for (int n = 0; n < obj.ints[0]; n++) {
				if ((((GameObject[]) obj.refs[0])[n].ints[1] & 0x4000000) != 0) {
					anyChanged = true;
					break;
				}
			}
			if (anyChanged) {
				// Mode byte 1 opens the record for writing; the read path uses 0.
				GameObject record = new GameObject((Core) obj.refs[1], (byte) 1, Toolkit.storeFor(obj));
				// The marker is written first so the read path can recognise the record.
				thesimspool.writeInt(806483892, record);
				int[] ints = obj.ints;
				// The version is bumped in memory before writing, so both copies agree; version 3
				// becomes 4.
				int version = obj.ints[1] + 1;
				ints[1] = version;
				thesimspool.writeInt(version, record);
				for (int n = 0; n < obj.ints[0]; n++) {
					writeObject(record, ((GameObject[]) obj.refs[0])[n]);
				}
				// A record of type 98 needs disposeSpecial rather than dispose.
				if (record.type != 98) {
					dispose(record);
				} else {
					disposeSpecial(record);
				}
			}
			return true;
		}
		Core core = (Core) obj.refs[1];
		RecordStore store = null;
		boolean exists = true;
		try {
			// With createIfNecessary false, opening throws if the store is absent; the store is
			// closed at once, since this only checks that it exists.
			store = RecordStore.openRecordStore(Core.storeName(core, 0, Animation.nameOf(core.id)), false);
		} catch (Exception ex) {
			exists = false;
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			exists = false;
		}
		if (exists) {
			GameObject record = new GameObject((Core) obj.refs[1], (byte) 0, Toolkit.storeFor(obj));
			// Children are reset and the version zeroed first, so a missing marker or failed open
			// leaves defaults.
			for (int n = 0; n < obj.ints[0]; n++) {
				Toolkit.reset(false, ((GameObject[]) obj.refs[0])[n]);
			}
			obj.ints[1] = 0;
			// The record starts with a marker value followed by the version
			if (thesimspool.openForRead(record) && readInt(record) == 806483892) {
				int version = readInt(record);
				obj.ints[1] = version;
				for (int n = 0; n < obj.ints[0]; n++) {
					thesimspool.readObject(record, ((GameObject[]) obj.refs[0])[n]);
				}
			}
			if (record.type != 98) {
				dispose(record);
			} else {
				disposeSpecial(record);
			}
		}
		return true;
	}

	public static boolean updateAnimations(int elapsed, GameObject obj) {
		boolean running = false;
		GameObject list = (GameObject) ((GameObject) obj.refs[10]).refs[5];
		// Walks from the last entry down to index 1; entry 0 is never stepped.
		for (int n = list.ints[1] - 1; n > 0; n--) {
			Animation anim = ((Animation[]) list.refs[0])[n];
			// Only animations with flag 0x200 advance.
			if ((anim.flags & 0x200) != 0) {
				int step = elapsed * 1000;
				// An elapsed of 0 snaps straight to the target.
				if (step == 0) {
					anim.current = anim.target;
				}
				if (anim.current == anim.target) {
					// Setting flags to 1024 clears 0x200, so a finished animation is skipped from
					// then on.
					anim.flags = 1024;
				} else {
					// 16.16 multiply: speed 0x8000 (0.5) with elapsed 1 gives step 1000 and adds
					// 500, clamped at target.
					anim.current += (int) ((long) anim.speed * step >> 16);
					if (anim.current > anim.target) {
						anim.current = anim.target;
					}
					// The offsets scale the same way and are applied to the object each step.
					anim.object.ints[0] = (int) ((long) anim.dx * step >> 16);
					anim.object.ints[1] = (int) ((long) anim.dy * step >> 16);
					anim.object.ints[2] = (int) ((long) anim.dz * step >> 16);
					Core.applyTransform(anim.object, 16, anim.mode);
				}
				if (anim.flags != 1024) {
					running = true;
				}
				// Each active animation marks refs[10] dirty, even on the step that finishes it.
				setDirty(true, (GameObject) obj.refs[10]);
			}
		}
		return running;
	}

	public static short[] getBounds(GameObject obj) {
		return thesimspool.makeRect(obj.height, obj.x, obj.y, obj.state);
	}

	// Adds delta to ints[5] while keeping the (ints[4], ints[5]) vector within unit length (16.16)
	public static void addClamped(int delta, GameObject obj) {
		obj.ints[5] = obj.ints[5] + delta;
		int second = obj.ints[5];
		int first = obj.ints[4];
		// Squares are 16.16, so 65536 is length 1. With ints[4] at 0xC000 (0.75) and ints[5]
		// reaching 0xC000, 0.5625 + 0.5625 exceeds 1.
		if ((int) ((long) second * second >> 16) + (int) ((long) first * first >> 16) > 65536) {
			int firstAgain = obj.ints[4];
			// The remaining 1 - 0.5625 = 0x7000 goes to Animation.sqrt, and the result is applied
			// with the sign of delta, not of the old value.
			int limit = Animation.sqrt(16, 65536 - (int) ((long) firstAgain * firstAgain >> 16));
			if (delta > 0) {
				obj.ints[5] = limit;
			} else {
				obj.ints[5] = -limit;
			}
		}
		// flag marks the object changed even when no clamp happened.
		obj.flag = 1;
	}

	public static boolean isBusy(GameObject obj) {
		// Busy unless both refs[5] and refs[4] are idle.
		if (isIdle((GameObject) obj.refs[5]) && isIdle((GameObject) obj.refs[4])) {
			return false;
		}
		return true;
	}

	public static GameObject createForAction(int action, GameObject obj) {
		// Type 21 always gets the default object.
		if (obj.type != 21) {
			GameObject result = null;
			GameObject widget = null;
			GameObject panel = null;
			switch (action) {
				case -68:
				case -25:
					{
						GameObject created = new GameObject(148);
						panel = created;
						int first;
						// -68 sets ints[10] to 5 and ints[9] to -97; -25 sets 4 and -103.
						if (action == -68) {
							first = 5;
						} else {
							first = 4;
						}
						int second;
						if (action == -68) {
							second = -97;
						} else {
							second = -103;
						}
						created.ints[1] = 1605681;
						created.ints[0] = 12;
						created.ints[10] = first;
						created.ints[9] = second;
						created.refs[14] = new GameObject(128);
						Toolkit.attach(new GameObject(158), created);
						break;
					}
				case -64:
					{
						GameObject created = new GameObject(65);
						widget = created;
						thesimspool.setupFull(26, 1441836, -65, -97, 10, created);
						break;
					}
				case -54:
					{
						GameObject created = new GameObject(54);
						result = created;
						thesimspool.setup(16, 1540143, created);
						Toolkit.attach(new GameObject(true, 158), created);
						break;
					}
				case -47:
					{
						// Sends -81 to the source before building the object.
						thesimspool.sendAction(-81, obj);
						GameObject created = new GameObject(91);
						result = created;
						thesimspool.setup(33, 1966140, created);
						Toolkit.attach(new GameObject(158), created);
						break;
					}
				case -39:
					{
						GameObject created = new GameObject(true, 79);
						result = created;
						thesimspool.setup(13, 1507374, created);
						Toolkit.attach(new GameObject(true, 158), created);
						break;
					}
				case -38:
					{
						// Stores a value read from the current screen's refs[9].refs[7] before
						// building.
						thesimspool.setValue(Core.valueOf((GameObject) ((GameObject) Toolkit.getScreen().refs[9]).refs[7]));
						GameObject created = new GameObject(86);
						result = created;
						thesimspool.setup(30, 1867833, created);
						Toolkit.attach(new GameObject(158), created);
						created.refs[14] = new GameObject(128);
						break;
					}
				case -37:
					{
						// -39 and -37 both build type 79, with opposite flags and setup codes 13
						// and 14.
						GameObject created = new GameObject(false, 79);
						result = created;
						thesimspool.setup(14, 1507374, created);
						Toolkit.attach(new GameObject(true, 158), created);
						break;
					}
				case -36:
					{
						GameObject created = new GameObject(29);
						result = created;
						thesimspool.setup(29, 1802295, created);
						Toolkit.attach(new GameObject(158), created);
						break;
					}
				case 127:
					{
						GameObject created = new GameObject(202);
						result = created;
						thesimspool.setup(28, 1769526, created);
						Toolkit.attach(new GameObject(158), created);
						created.refs[14] = new GameObject(128);
						break;
					}
				default:
					break;
			}
			if (widget != null) {
				result = widget;
			}
			if (panel != null) {
				result = panel;
			}
			// Unknown action codes fall through to createDefault.
			if (result == null) {
				result = thesimspool.createDefault(action, obj);
			}
			return result;
		}
		return thesimspool.createDefault(action, obj);
	}

	public final void hideNotify() {
		// Pauses the midlet and marks it paused until showNotify resumes it.
		Core.pause(midlet);
		midlet.paused = true;
	}

	public final void showNotify() {
		midlet.resume();
		// Invalidates the whole root view, since the screen may have been covered.
		Core.invalidate((GameObject) root.refs[0]);
	}

	public final void sizeChanged(int width, int height) {
		// Packs width into the high 16 bits and height into the low 16: 240 by 320 becomes
		// 0x00F00140, posted as event 8.
		postEvent((short) width << 16 | (short) height, 8, midlet);
	}

	public final void keyPressed(int keyCode) {
		// Presses post event 0 and releases event 1 with the raw key code.
		postEvent(keyCode, 0, midlet);
	}

	public final void keyReleased(int keyCode) {
		postEvent(keyCode, 1, midlet);
	}

	public final void paint(Graphics graphics) {
		Animation.beginFrame();
		// Records that at least one paint has happened.
		if (!painted) {
			painted = true;
		}
		GameObject view = this.screen;
		Animation.setRect((short) 0, (short) 0, (short) Animation.screenWidth(this), (short) Core.screenHeight(this), view);
		this.screen.refs[7] = graphics;
		GameObject regions = dirtyRegions;
		// State 0 means no partial tracking: the list is reset to one region covering the size in
		// refs[1].
		if (regions.state == 0) {
			regions.ints[2] = 0;
			Core.addRegion((short) 0, (short) 0, (short) ((int[]) regions.refs[1])[0], (short) ((int[]) regions.refs[1])[1], regions);
		}
		int[] areas = (int[]) regions.refs[0];
		// Merge pairs of dirty regions whose common bounding box wastes little area
		for (int first = 0; first < regions.ints[2] - 1; first++) {
			short x1 = ((short[]) regions.refs[3])[first];
			short y1 = ((short[]) regions.refs[4])[first];
			short w1 = ((short[]) regions.refs[5])[first];
			short h1 = ((short[]) regions.refs[2])[first];
			// For example, (0,0,10,10) and (10,0,10,10) have areas 100 each; their box is 20 by 10
			// = 200, so the waste is 0 and they merge if ints[1] is at least 0.
			for (int second = first + 1; second < regions.ints[2]; second++) {
				short x2 = ((short[]) regions.refs[3])[second];
				short y2 = ((short[]) regions.refs[4])[second];
				short w2 = ((short[]) regions.refs[5])[second];
				short h2 = ((short[]) regions.refs[2])[second];
				short left = x2;
				if (x1 < x2) {
					left = x1;
				}
				short top = y2;
				if (y1 < y2) {
					top = y1;
				}
				short right1 = (short) (x1 + w1);
				short right;
				if (right1 > (right = (short) (x2 + w2))) {
					right = right1;
				}
				short mergedWidth = (short) (right - left);
				short bottom1 = (short) (y1 + h1);
				short bottom;
				if (bottom1 > (bottom = (short) (y2 + h2))) {
					bottom = bottom1;
				}
				short mergedHeight = (short) (bottom - top);
				int area = mergedWidth * mergedHeight;
				if (area - (((int[]) regions.refs[0])[first] + ((int[]) regions.refs[0])[second]) <= regions.ints[1]) {
					((short[]) regions.refs[3])[first] = left;
					((short[]) regions.refs[4])[first] = top;
					((short[]) regions.refs[5])[first] = mergedWidth;
					((short[]) regions.refs[2])[first] = mergedHeight;
					areas[first] = area;
					// Later entries shift down one place to close the gap left by second.
					for (int n = second + 1; n < regions.ints[2]; n++) {
						((short[]) regions.refs[3])[n - 1] = ((short[]) regions.refs[3])[n];
						((short[]) regions.refs[4])[n - 1] = ((short[]) regions.refs[4])[n];
						((short[]) regions.refs[5])[n - 1] = ((short[]) regions.refs[5])[n];
						((short[]) regions.refs[2])[n - 1] = ((short[]) regions.refs[2])[n];
						areas[n - 1] = areas[n];
					}
					// The merged box is reloaded so later pairs compare against it.
					x1 = ((short[]) regions.refs[3])[first];
					y1 = ((short[]) regions.refs[4])[first];
					w1 = ((short[]) regions.refs[5])[first];
					h1 = ((short[]) regions.refs[2])[first];
					regions.ints[2] = regions.ints[2] - 1;
					// Re-tests the entry that moved into slot second.
					second--;
				}
			}
		}
		// ints[0] becomes a cursor, and the current bounds are saved to clip each region against.
		regions.ints[0] = 0;
		short savedX = regions.x;
		short savedY = regions.y;
		short savedWidth = regions.width;
		short savedHeight = regions.height;
		// Render each region clipped to the saved bounds, restoring them afterwards
		while (true) {
			boolean more;
			if (regions.ints[0] >= regions.ints[2]) {
				more = false;
			} else {
				int n = regions.ints[0];
				short regionX = ((short[]) regions.refs[3])[n];
				short regionY = ((short[]) regions.refs[4])[n];
				int regionRight = regionX + ((short[]) regions.refs[5])[n];
				int right = regions.x + regions.width;
				int regionBottom = regionY + ((short[]) regions.refs[2])[n];
				int bottom = regions.y + regions.height;
				// Intersects the saved bounds with region n: bounds (0,0,240,320) and region
				// (200,300,100,50) give 40 by 20 at (200,300).
				if (regionX > regions.x) {
					regions.x = regionX;
				}
				if (regionY > regions.y) {
					regions.y = regionY;
				}
				if (regionRight < right) {
					right = regionRight;
				}
				if (regionBottom < bottom) {
					bottom = regionBottom;
				}
				regions.width = (short) (right - regions.x);
				regions.height = (short) (bottom - regions.y);
				regions.ints[0] = regions.ints[0] + 1;
				more = true;
			}
			if (!more) {
				break;
			}
			// An empty intersection is skipped, but the bounds are still restored.
			if (regions.width > 0 && regions.height > 0) {
				Animation.render(regions, Toolkit.getScreen());
				Toolkit.setBounds(savedX, savedY, savedWidth, savedHeight, regions);
				continue;
			}
			Toolkit.setBounds(savedX, savedY, savedWidth, savedHeight, regions);
		}
		// The cursor is set to -1 and the list emptied for the next frame.
		regions.ints[0] = -1;
		regions.ints[2] = 0;
		Toolkit.endFrame();
		fullRepaint = false;
		// A refresh requested during the frame invalidates the root so the next paint redraws
		// everything.
		if (midlet.refreshRequested) {
			fullRepaint = true;
			Core.invalidate((GameObject) root.refs[0]);
			midlet.refreshRequested = false;
		}
	}

	public static void releaseAssets(GameObject obj) {
		// The children in refs[11] and refs[10] are detached from refs[20], and those in refs[9]
		// and refs[8] from refs[19], before their containers are released.
		Animation.release(obj);
		obj.refs[6] = null;
		Toolkit.detach((GameObject) obj.refs[11], (GameObject) obj.refs[20]);
		Toolkit.detach((GameObject) obj.refs[10], (GameObject) obj.refs[20]);
		Animation.release((GameObject) obj.refs[20]);
		Toolkit.detach((GameObject) obj.refs[9], (GameObject) obj.refs[19]);
		Toolkit.detach((GameObject) obj.refs[8], (GameObject) obj.refs[19]);
		Animation.release((GameObject) obj.refs[19]);
		obj.refs[9] = null;
		obj.refs[28] = null;
		obj.refs[27] = null;
		obj.refs[8] = null;
		obj.refs[26] = null;
		obj.refs[25] = null;
		obj.refs[11] = null;
		obj.refs[31] = null;
		obj.refs[32] = null;
		obj.refs[10] = null;
		obj.refs[29] = null;
		obj.refs[30] = null;
		obj.refs[24] = null;
		obj.refs[15] = null;
		obj.refs[18] = null;
		obj.refs[17] = null;
		obj.refs[14] = null;
		obj.refs[16] = null;
		obj.refs[23] = null;
		obj.refs[13] = null;
	}

	// Looks up a 16.16 curve value for (value - origin) / range from the table in refs[1]
	public static int interpolate(int value, int origin, int range, GameObject obj) {
		// The ratio is 16.16, for example value 150, origin 100 and range 200 give 0x4000 (0.25);
		// a range of 0 throws ArithmeticException.
		int ratio = (int) (((long) (value - origin) << 16) / range);
		int magnitude = ratio;
		boolean negative;
		if (ratio < 0) {
			negative = true;
		} else {
			negative = false;
		}
		if (negative) {
			magnitude = -ratio;
		}
		// 262144 is 4.0; beyond it the result clamps to 0 for negative ratios and 65536 otherwise.
		if (magnitude >= 262144) {
			if (negative) {
				return 0;
			}
			return 65536;
		}
		// The index is the magnitude in hundredths, since /10*10 + %10 rebuilds the same number:
		// 0.25 reads entry 25, so the table needs 400 entries.
		int tableValue = ((int[]) ((GameObject) obj.refs[1]).refs[0])[(magnitude * 100 >> 16) / 10 * 10 + (magnitude * 100 >> 16) % 10];
		int result = tableValue;
		if (negative) {
			// A negative ratio mirrors the curve as 1 minus the entry.
			result = 65536 - tableValue;
		}
		return result;
	}

	public static void trigger(int value, GameObject obj) {
		short type = obj.type;
		if (type != 49) {
			if (type != 121) {
				// Other types store the value with ints[3] set to 1; every type except 189 also
				// zeroes ints[5].
				obj.ints[3] = 1;
				obj.ints[4] = value;
				thesimspool.refresh(obj);
				if (obj.type != 189) {
					obj.ints[5] = 0;
				}
				return;
			}
			int start = value;
			thesimspool.refresh((GameObject) obj.refs[1]);
			// With -1, start is 0 when the first child's value is non-negative, and ints[1]
			// otherwise.
			if (-1 == value) {
				boolean negative;
				if (getValue(((GameObject[]) obj.refs[2])[0]) < 0) {
					negative = true;
				} else {
					negative = false;
				}
				if (!negative) {
					start = 0;
				} else {
					start = obj.ints[1];
				}
			}
			for (int n = 0; n < obj.ints[2]; n++) {
				// Only children whose ints[2] is still 0 take the start value.
				if (((GameObject[]) obj.refs[2])[n].ints[2] == 0) {
					((GameObject[]) obj.refs[2])[n].ints[2] = start;
				}
				triggerDefault(((GameObject[]) obj.refs[2])[n]);
				Core.moveTo(0, 0, ((GameObject[]) obj.refs[2])[n]);
			}
			// A non-zero state clears flag after the children are triggered.
			if (obj.state != 0) {
				obj.flag = 0;
			}
			return;
		}
		// Vibration: value is the duration in milliseconds
		int duration = value / 1;
		// Vibrates only when flag is non-zero, through the Display of the MIDlet held in
		// root.refs[6].
		if (obj.flag != 0) {
			Display.getDisplay((thesimspool) root.refs[6]).vibrate(duration);
			System.currentTimeMillis();
		}
	}
}
