import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Canvas {
	public ObjectDef context;
	public short primary;
	public short secondary;

	public static void moveSprite(ObjectDef sprite) {
		short[] source = Game.getBounds(getAncestor(0, (ObjectDef) sprite.refs[5]));
		// The wrap and clamp steps work on a copy; the result is written back in one step by
		// storeBounds at the end.
		short[] bounds = new short[] {source[0], source[1], source[2], source[3]};

		final short SPRITE_WIDTH = getWidth((ObjectDef) sprite.refs[5]);
		final short SPRITE_HEIGHT = getHeight((ObjectDef) sprite.refs[5]);

		if (sprite.slots[1] != 0) {
			// wrap around

			while ((short) (bounds[0] + bounds[2] - 1) <= 0)
				Game.shiftBounds(SPRITE_WIDTH + bounds[2], 0, bounds);
			while (bounds[0] >= SPRITE_WIDTH)
				Game.shiftBounds(-SPRITE_WIDTH - bounds[2], 0, bounds);
			while ((short) (bounds[1] + bounds[3] - 1) <= 0)
				Game.shiftBounds(0, SPRITE_HEIGHT + bounds[3], bounds);
			while (bounds[1] >= SPRITE_HEIGHT)
				Game.shiftBounds(0, -SPRITE_HEIGHT - bounds[3], bounds);
		} else {
			// Clamp to the edges

			boolean okX = (sprite.values[0] == 0);
			boolean okY = (sprite.values[1] == 0);

			if (bounds[0] + bounds[2] < 0) {
				bounds[0] = (short) -bounds[2];
				okX = (okX || sprite.values[0] <= 0);
			}

			// Y is held within SPRITE_HEIGHT - bounds[3] .. 0.
			if (bounds[1] + bounds[3] < SPRITE_HEIGHT) {
				bounds[1] = (short) (SPRITE_HEIGHT - bounds[3]);
				okY = (okY || sprite.values[1] <= 0);
			}
			if (bounds[1] > 0) {
				bounds[1] = 0;
				okY = (okY || sprite.values[1] >= 0);
			}

			if (okX && okY) {
                thesimspool.refreshAll(sprite);

                if (sprite.reserved != 127 && sprite.slots[1] != 0) {
                    if (Game.getOrder(getAncestor(0, (ObjectDef) sprite.refs[5])) >= 0) {
                        sprite.values[2] = 25;
                        sprite.values[0] = -1;
                        sprite.values[1] = 0;
                        Game.scheduleIn(1000, sprite);
                    } else if (isReady(sprite)) {
                        sprite.values[2] = 25;
                        sprite.values[0] = 1;
                        sprite.values[1] = 0;
                        Game.scheduleIn(1000, sprite);
                    }
                }
            }
		}
		Codec.storeBounds(bounds, getAncestor(0, (ObjectDef) sprite.refs[5]));
	}

	/**
	 * Queues an entry in pending.refs[1] (count in pending.values[0]), ordered by rising priority;
	 * refs[0] and refs[2] are scratch arrays of the same capacity. The free slot at index count is
	 * filled first, so the arrays need room for count + 1 entries.
	 */
	public static void insertTask(int priority, Codec level, Codec root, int deltaLeft, int deltaTop, int distance, ObjectDef pending) {
		// Priorities below 66 all collapse to 0: 65 becomes 0, while 66 stays 66.
		if (priority < 66)
			priority = 0;

		ObjectDef tail = ((ObjectDef[]) pending.refs[1])[pending.values[0]];
		ObjectDef target;
		tail.values[0] = priority;
		tail.refs[2] = level;
		tail.refs[1] = root;
		((ObjectDef) tail.refs[0]).values[0] = deltaLeft;
		((ObjectDef) tail.refs[0]).values[1] = deltaTop;
		((ObjectDef) tail.refs[0]).values[2] = distance;

		if (pending.values[0] == 0) {
			pending.values[0]++;
			return;
		}
		// An entry counts as related when it shares the root, or shares the level while the level
		// is tracked. Unrelated entries keep their order, with the new entry placed before the
		// first one whose priority is not lower. A related entry of lower priority cancels the
		// insert. Related entries of higher priority are moved past the new count and so drop out
		// of the queue.
		int len; // Holds the new number of entries.
		{
			int curLen = 0; // Holds the total number of current entries.
			int insLen = 0; // Holds the total number of insert entries.
			boolean insert = false; // Set to true after an entry has been inserted.
			for (int i = 0; i < pending.values[0]; i++) {
				target = ((ObjectDef[]) pending.refs[1])[i];
				// A duplicate leaves the count unchanged, so the filled tail slot is simply reused
				// by the next call.
				if ((Codec) target.refs[2] == level && (Codec) target.refs[1] == root)
					// Group already exist
					return;
				if (!ActorUtil.isTracked(level) || !(((Codec) target.refs[2] == level || (Codec) target.refs[1] == level)))
					if (!((Codec) target.refs[2] == root || (Codec) target.refs[1] == root)) {
						if ((target.values[0] < priority))
							((ObjectDef[]) pending.refs[0])[curLen++] = target;
						else {
							if (!insert) {
								((ObjectDef[]) pending.refs[0])[curLen++] = tail;
								insert = true;
							}
							((ObjectDef[]) pending.refs[0])[curLen++] = target;
						}
						continue;
					}
				if (target.values[0] < priority)
					// A related entry has a lower priority
					return;
				if (target.values[0] > priority) {
					// From current group to insertion group
					((ObjectDef[]) pending.refs[2])[insLen++] = target;
					if (!insert) {
						// Add first
						((ObjectDef[]) pending.refs[0])[curLen++] = tail;
						insert = true;
					}
				} else if (target.values[0] == priority) {
					// From current group to current group
					((ObjectDef[]) pending.refs[0])[curLen++] = target;
					if (!insert) {
						// Add first
						((ObjectDef[]) pending.refs[0])[curLen++] = tail;
						insert = true;
					}
				}
			}
			for (int i = 0; i < curLen; i++) {
				((ObjectDef[]) pending.refs[1])[i] = ((ObjectDef[]) pending.refs[0])[i];
				((ObjectDef[]) pending.refs[0])[i] = null;
			}
			for (int i = 0; i < insLen; i++) {
				((ObjectDef[]) pending.refs[1])[curLen + i] = ((ObjectDef[]) pending.refs[2])[i];
				((ObjectDef[]) pending.refs[2])[i] = null;
			}
			// If nothing outranked the new entry, curLen equals the old count and the tail stays
			// at index count, which makes it the last entry. Example: unrelated priorities 10, 50,
			// 90 plus a new 70 give 10, 50, 70, 90 and a count of 4.
			len = pending.values[0] + 1 - insLen;
		}

		pending.values[0] = len;
	}

	public static short getExperience(ObjectDef actor) {
		return getStep(getAncestor(0, (ObjectDef) actor.refs[5]));
	}

	public static void dispatchEvent(int message, boolean outgoing, ObjectDef actor, ObjectDef child) {
		switch (child.reserved) {
			case 9:
			case 133:
			case 156:
				thesimspool.forwardEvent(message, outgoing, actor, child);
				return;
			case 31:
			case 35:
			case 55:
			case 79:
			case 85:
			case 96:
			case 135:
			case 210:
				// Ignored
				return;
			case 94:
				if (message == 8) {
					if (!outgoing) {
						short[] pos = (short[]) child.refs[2];
						int[] data = (int[]) actor.refs[1];

						// An incoming message records the child's position as the actor's offsets
						// in data[4..6].
						data[4] = pos[0];
						data[5] = pos[1];
						data[6] = pos[2];
					} else {
						int[] data = (int[]) actor.refs[1];
						short[] pos = new short[3];

						if ((byte) actor.active != 0) {
							// Base plus offset, reduced to its low byte. Example: data[0] = 250
							// and data[4] = 10 give 260 & 255 = 4.
							pos[0] = (short) (data[0] + data[4]);
							pos[0] = (short) (pos[0] & 255);// keep the low byte only

							pos[1] = (short) (data[1] + data[5]);
							pos[1] = (short) (pos[1] & 255);

							pos[2] = (short) (data[2] + data[6]);
							pos[2] = (short) (pos[2] & 255);
						} else {
							pos[0] = (short) (data[0] & 255);
							pos[1] = (short) (data[1] & 255);
							pos[2] = (short) (data[2] & 255);
						}
						// Storing and flushing happen only when the position actually changed.
						if (!ActorUtil.equalsShorts(pos, (short[]) child.refs[2])) {
							Codec.storeShorts(pos, (short[]) child.refs[2]);
							flushPending(child);
						}

					}
				} else
					thesimspool.forwardEvent(message, outgoing, actor, child);
				return;
			case 164:

				if (message == 7) {

					if (outgoing) {
						int[] value = (int[]) child.refs[4];

						for (int i = 0; i < 1; i++) {
							value[i] = ((int[]) actor.refs[1])[i];
							if ((byte) actor.active != 0)
								value[i] += ((int[]) actor.refs[1])[4 + i];
						}

						Codec.setValue(value[0], child);

					} else {
						int[] value = new int[1];
						value[0] = child.values[0];

						for (int i = 0; i < 1; i++)
							((int[]) actor.refs[1])[4 + i] = value[i];
					}
				} else {
					thesimspool.forwardEvent(message, outgoing, actor, child);
				}
				return;
			default:

				if (outgoing) {
					switch (message) {
						case 13: {
							final short[] bounds = ActorUtil.getBoundsOf(actor);
							short left = bounds[0];
							short top = bounds[1];
							short width = bounds[2];
							short height = bounds[3];
							short shiftLeft = child.locked;
							short shiftTop = child.layer;

							thesimspool.forwardBounds(left, top, width, height, child);
							// Places the child at the actor's top-left, less the child's own
							// locked/layer shift.
							thesimspool.moveTo((short) (left - shiftLeft), (short) (top - shiftTop), child);
							return;
						}
						default:
							break;
					}
				} else {
					switch (message) {
						case 13:
							// Stores the child's four values as the actor's offsets in data[4..7].
							setOffsets(child.locked, child.layer, child.stateFlag, child.priority, actor);
							return;
						default:
							break;
					}
				}
				thesimspool.forwardEvent(message, outgoing, actor, child);
				return;
		}
	}


	public static int getMode(ObjectDef cur) {
		return ((cur.values[1] >> 0));
	}

	/**
	 * Multiplies a three element vector (pLeft, pTop, pWidth) by a three by four transform matrix (pMatrix).
	 * 
	 * @param pLeft
	 *            the first number in the vector
	 * @param pTop
	 *            the second number in the vector
	 * @param pWidth
	 *            the third number in the vector
	 * @param pShift
	 *            a global amount of shift to apply when multiplying
	 * @param pMatrix
	 *            the multiplication matrix
	 */
	public static void transformPoint(ObjectDef pResult, int pLeft, int pTop, int pWidth, int pShift, ObjectDef pMatrix) {
		// Each product is widened to long before the shift so it cannot overflow 32 bits. The
		// shift is applied per term, so rounding happens per term, and the translation column
		// (values 3, 7, 11) is added unshifted. With pShift 16, a matrix value of 65536 scales by
		// 1.
		pResult.values[0] = (int) ((((long) pMatrix.values[0]) * pLeft) >> pShift) + (int) ((((long) pMatrix.values[1]) * pTop) >> pShift)
				+ (int) ((((long) pMatrix.values[2]) * pWidth) >> pShift) + pMatrix.values[3];
		pResult.values[1] = (int) ((((long) pMatrix.values[4]) * pLeft) >> pShift) + (int) ((((long) pMatrix.values[5]) * pTop) >> pShift)
				+ (int) ((((long) pMatrix.values[6]) * pWidth) >> pShift) + pMatrix.values[7];
		pResult.values[2] = (int) ((((long) pMatrix.values[8]) * pLeft) >> pShift) + (int) ((((long) pMatrix.values[9]) * pTop) >> pShift)
				+ (int) ((((long) pMatrix.values[10]) * pWidth) >> pShift) + pMatrix.values[11];
	}

	/**
	 * Adds the experience for the given item to the object, capped just below the
	 * threshold of the level after next, and raises the object's level for every
	 * threshold reached.
	 *
	 * @param pAmount the index of the item whose experience is added
	 * @param pObj    the object whose experience is changing
	 */
	public static void addExperience(int pAmount, ObjectDef pObj) {
		// Experience is only granted while the layer's refs[2] and refs[1] are the same object.
		ObjectDef layer = getCurrentLayer();
		if ((ObjectDef) layer.refs[2] != (ObjectDef) layer.refs[1])
			return;

		int[] value = new int[]
				{
						30, 20, 10,
						80, 80, 50,
						45, 35, 35,
						50, 40, 40,
						70, 25, 30,
						50, 70, 20,
						40, 60,
				};
		final int targetExp = pObj.values[3];
		// Sign-extends the low 16 bits of the table value. pAmount must lie in 0..19.
		int points = (value[pAmount] << 16) >> 16;

		if (points > 0) {
			final int expAfterPoints = targetExp + points;
			if (Game.isBlocked(pObj) || pObj.values[6] >= Game.levelCount)
				points = 0;

			// Caps the total just below the threshold two levels up, so one call can raise the
			// level at most once. Example: at level 3 with 900 experience and levelStart(5) =
			// 1000, 150 points are cut to 99, giving 999.
			if (points > 0 && pObj.values[6] < Game.levelTotal - 2 && expAfterPoints >= thesimspool.levelStart(pObj.values[6] + 2))
				points = thesimspool.levelStart(pObj.values[6] + 2) - 1 - targetExp;

			if (points > 0) {
				pObj.values[3] = pObj.values[3] + points;
				boolean keepGoing = true;
				// Never raises the level past Game.levelCount.
				while (keepGoing && pObj.values[6] < Game.levelCount) {
					int level = pObj.values[6] + 1;
					if (pObj.values[3] >= thesimspool.levelStart(level)) {
						pObj.values[6] = level;

						int startingModeIndex = -1;

						switch (level) {
							case 0:
								startingModeIndex = 0;
								break;
							case 1:
								startingModeIndex = 1;
								break;
							case 2:
								startingModeIndex = 2;
								break;
							case 3:
								startingModeIndex = 3;
								break;
							case 4:
								startingModeIndex = 1;
								break;
							case 5:
								startingModeIndex = 2;
								break;
							case 6:
								startingModeIndex = 3;
								break;
							case 7:
								startingModeIndex = 1;
								break;
							case 8:
								startingModeIndex = 2;
								break;
							case 9:
								startingModeIndex = 3;
								break;
							case 10:
								startingModeIndex = 3;
								break;
							case 11:
								startingModeIndex = 3;
								break;
							case 12:
								startingModeIndex = 3;
								break;
						}

						// Unlock the new game mode
						if (-1 != startingModeIndex)
							((boolean[]) pObj.refs[0])[startingModeIndex] = true;
					} else
						keepGoing = false;
				}
			}
		}
	}

	public static ActorUtil readProperty(ActorUtil name) {
		String value = "NULL";
		try {
			// A missing root or holder lands in this catch. Both that case and a null property
			// become "NULL", so parseProperty never receives null.
			value = ((thesimspool) Game.root.refs[4]).getAppProperty(ActorUtil.nameOf(name));
		} catch (NullPointerException npe) {
		}
		if (value == null)
			value = "NULL";
		return Codec.parseProperty(value);
	}

	/**
	 * pLevels 0 returns the direct owner in refs[3]. Each further level follows refs[0].
	 */
	public static ObjectDef getAncestor(int pLevels, ObjectDef actor) {
		// Traverse up the owner tree
		ObjectDef ancestor = (ObjectDef) actor.refs[3];
		for (int k = 0; k < pLevels; k++)
			ancestor = (ObjectDef) ancestor.refs[0];
		return ancestor;
	}

	/**
	 * Handles a command sent to the receiver.
	 * 
	 * @param pEmitter
	 *            the object that sent the command
	 * @param pCommand
	 *            the command to check
	 * @param pInstruction
	 *            an integer value representing the instruction to the receiver of the signal
	 * @param pReciever
	 *            the object to handle the signal
	 * @return true if the command was handled
	 */
	public static boolean handleCommand(ObjectDef pEmitter, int pCommand, int pInstruction, ObjectDef pReciever) {
		// Only -114 and the direction commands can return true. -128 and -125 act but still report
		// the command as unhandled.
		if (pCommand == -114) {
			Codec.resetObject(pReciever);
			return true;
		}

		if (pCommand == -128) {
			if (pReciever.refs[5] != null) {
				final boolean enable = (pInstruction != 0);
				ActorUtil.setFlag(enable, false, (ObjectDef) pReciever.refs[5]);
				ActorUtil.setFlag(enable, false, (ObjectDef) pReciever.refs[6]);
			}
		} else if (pCommand == -125) {
			final boolean firstMatches = pReciever.refs[5] != null && Codec.matches(pEmitter, (ObjectDef) pReciever.refs[5]);
			final boolean secondMatches = pReciever.refs[6] != null && Codec.matches(pEmitter, (ObjectDef) pReciever.refs[6]);
			if (((pInstruction == 0) || pInstruction == 2) && (firstMatches || secondMatches)) {
				Codec.dispatch(pReciever, -111, 1, pReciever);
			}
		} else if (pCommand == -121 || pCommand == -120 || pCommand == -119) {
			// Direction command
			int testDir = 0;

			// Receivers with slots[1] set take instructions 1 and 2; others take 3 and 4.
			if (pReciever.slots[1] != 0) {
				if (pInstruction == 1) {
					testDir = -1;
				} else if (pInstruction == 2) {
					testDir = 1;
				}
			} else {
				if (pInstruction == 3) {
					testDir = -1;
				} else if (pInstruction == 4) {
					testDir = 1;
				}
			}

			if (testDir != 0) {
				// With no items the command is consumed without any action.
				if (pReciever.values[1] <= 0)
					return true;

				if (pReciever.refs[5] != null) {
					ObjectDef commandState = null;

					if (testDir == 1) {
						commandState = (ObjectDef) pReciever.refs[5];
					} else
						commandState = (ObjectDef) pReciever.refs[6];

					// Direction 1 drives refs[5] and -1 drives refs[6]. The flag is false only for
					// -121.
					Codec.applyState(pCommand != -121, commandState);
				} else if (-121 == pCommand) {
					Codec.dispatch(pReciever, -111, 1, pReciever);
				}

				if (pCommand == -119) {
					if (pReciever.reserved != 7) {
						Game.applyDirection(testDir, true, pReciever);
					} else
                        Game.applyDirection(testDir, true, pReciever);
				}

				return true;
			} else if (pReciever.reserved == 7)   // 7 holds a list of items in refs[4]
			{

				// Check current selection
				int found = 0;
				do {
					for (int i = 0; i < pReciever.values[1]; i++) {
						// An item is skipped unless it is enabled or the receiver's slots[4] is 0.
						// It matches on the low byte of its slots[5].
						if ((((ObjectDef[]) pReciever.refs[4])[i].slots[1] != 0 || pReciever.slots[4] == 0)) {
							if (pInstruction == (byte) (((ObjectDef[]) pReciever.refs[4])[i].slots[5])) {
								Game.focusItem(i, true, true, true, pReciever);
								Codec.applyState(pCommand != -121, ((ObjectDef[]) pReciever.refs[4])[i]);
								found = 1;
								break;
							}
						}
					}
				} while (false);
				if (found != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens a record buffer, reading it from the record store when in reading mode.
	 *
	 * @param pName      the name of the record store
	 * @param pType      0 to read, 1 or 2 to write
	 * @param pReserve   the size to reserve for the buffer in writing mode
	 * @param pProtected not used
	 * @param pObj       the object to which the record should be saved
	 */
	public static void openRecord(ActorUtil pName, byte pType, int pReserve, boolean pProtected, ObjectDef pObj) {
		// Initialize the data object
		pObj.refs[1] = new byte[4];

		// Set the data object keys
		pObj.priority = pType;
		pObj.values[3] = -1;
		pObj.refs[2] = new ActorUtil(pName);

		switch ((byte) pObj.priority) {
			case 1:
			case 2: {
				// Write mode reserves room for the header at the front of the buffer, then leaves
				// the position just after it.
				final int RESERVE = thesimspool.recordPosition();
				pObj.values[0] = RESERVE + pReserve;
				pObj.refs[0] = new byte[pObj.values[0]];

				pObj.values[3] = RESERVE; // initial length of the array
				pObj.values[1] = RESERVE; // current place in the array
				pObj.values[2] = RESERVE; // all of the reserved values are loaded
				pObj.active = 1; // readable
				break;
			}
			case 0: {
				if (pObj.values[3] < 0) {
					// Array length is unknown
					final ActorUtil NAME = (ActorUtil) pObj.refs[2];

					int length = 0;
					RecordStore database = null;
					try {
						database = RecordStore.openRecordStore(ActorUtil
								.nameOf(NAME), true);
						// The size is taken from the record with id next-1, which is the last one
						// added. Any failure leaves the length at 0, so the buffer stays unsized.
						final int ID = database.getNextRecordID();
						length = database.getRecordSize(ID - 1);

					} catch (Throwable t) {
						// ignored
					}

					// Closing runs in its own try block so the store is closed even when the size
					// query failed.
					try {
						// If the record store was opened, close it
						if (database != null)
							database.closeRecordStore();
					} catch (Throwable t) {
						// ignored
					}

					if (length > 0)
						pObj.values[3] = length;
				}

				// Initialize data buffer
				pObj.values[0] = pObj.values[3];
				if (pObj.values[0] > 0)
					pObj.refs[0] = new byte[pObj.values[0]];

				int read = -1;
				if ((byte[]) pObj.refs[0] != null) {
					// The sized buffer only signals that a record exists; readRecord returns the
					// buffer that is actually used.
					pObj.refs[0] = thesimspool.readRecord((ActorUtil) pObj.refs[2], null, 0, false);

					if ((byte[]) pObj.refs[0] == null) {
						read = -1;
					} else {
						pObj.values[0] = (((byte[]) pObj.refs[0]).length);
						pObj.values[3] = pObj.values[0];
						read = pObj.values[2] = pObj.values[0];
						pObj.values[1] = (thesimspool.recordPosition());
					}
				}

				if (read != -1) {
					boolean audited = false;

					// Check the value stored at the start of the record against the computed one
					if (pObj.values[3] > thesimspool.recordPosition()) {
						final int stored = (int) thesimspool.readBytesAt((byte[]) pObj.refs[0], thesimspool.recordPosition(), pObj.values[2] - thesimspool.recordPosition());

						// Reset read position
						pObj.values[1] = 0;
						// The size is computed from position 0 and the position is then restored,
						// so reading starts after the header.
						final int computed = Codec.computeSize(pObj);

						// Store the current position
						pObj.values[1] = (thesimspool.recordPosition());
						audited = (stored == computed);
					}

					pObj.active = ((short) (audited ? 1 : 0));
				} else
					pObj.active = 0;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Writes the characters of a string as big-endian 16-bit values.
	 * 
	 * @return the index after the last written byte
	 */
	public static int writeString(String pFrom, byte[] pTo, int pStart) {
		// Each char takes two bytes, so pTo needs 2 * length bytes from pStart. Example: "AB" at 0
		// writes 00 41 00 42 and returns 4.
		final int LENGTH = pFrom.length();
		for (int k = 0; k < LENGTH; k++) {
			final int COMMAND = pFrom.charAt(k);
			pTo[pStart++] = (byte) (COMMAND >>> 8);
			pTo[pStart++] = (byte) (COMMAND & 255);
		}
		return pStart;
	}

	/**
	 * Handles an action command.
	 * 
	 * @param ptr
	 *            the action to handle
	 * @param root
	 *            the Game root
	 * @return true if the command was handled, false otherwise
	 */
	public static boolean handleAction(int ptr, ObjectDef root) {
		ObjectDef target = null;
		boolean handled;
		handled = true;

		switch (ptr) {
			case -98: {
				ObjectDef moving = (ObjectDef) root.refs[0];
				moving = Game.findObject(moving);
				if (moving != null)
					thesimspool.freeNode(moving);
				break;
			}
			default: {
				handled = false;
				break;
			}
		}

		// -98 is resolved in the first switch; the rest go to the second, then to
		// Codec.handleFallback when still unhandled.
		if (!handled) {
			handled = true; // assume it'll be handled
			final ObjectDef MOVING = (ObjectDef) root.refs[0];
			switch (ptr) {
				case -106: {
					Game.resetScene(root);
					break;
				}
				case -105: {
					int[] actorID = new int[10];
					actorID[0] = -7;
					actorID[1] = -44;
					actorID[2] = -39;
					actorID[3] = -6;
					actorID[4] = -26;
					actorID[5] = -5;
					actorID[6] = -3;
					actorID[7] = -1;
					actorID[8] = -2;
					actorID[9] = 0;                        // end of list

					// The list ends at 0. Type 6 children are attached only on platform 2 while
					// that flag is inactive.
					for (int i = 0; actorID[i] != 0; i++) {
						target = ActorUtil.findChild(actorID[i], root);

						if (target != null
								&& (thesimspool.getType(target) != 6 || Codec.getPlatform() == 2
										&& ((ObjectDef) ((ObjectDef) Game.current().refs[9]).refs[17]).active == 0)) {
							ActorUtil.attach(target, (ObjectDef) root.refs[0]);
						}
					}

					ActorUtil.copyState(Game.findObject((ObjectDef) root.refs[0]), (ObjectDef) root.refs[1]);
					break;
				}
				case -104: {
					Codec.resetState(0, MOVING);
					thesimspool.addNode(ActorUtil.findChild(-8, root), root);
					break;
				}
				case -103: {
					Codec.resetState(0, MOVING);
					thesimspool.addNode(ActorUtil.findChild(-7, root), root);
					break;
				}
				case -102: {
					final ObjectDef SCENE = Game.findObject((ObjectDef) root.refs[0]);
					if (SCENE != null) {
						ActorUtil.copyState(SCENE, (ObjectDef) root.refs[1]);
					}
					break;
				}
				case -100: {
					Codec.resetState(0, MOVING);
					thesimspool.addNode(ActorUtil.findChild(-39, root), root);
					break;
				}
				case -97: {
					Game.resetScene(root);
					break;
				}
				case -81: {
					Codec.resetState(0, MOVING);
					break;
				}
				default: {
					target = ActorUtil.findChild(ptr, root);
					if (target != null)
						thesimspool.addNode(target, root);
					else
						// Unable to handle the command with the above method, try with another
						handled = false;
					break;
				}
			}
		}
		if (!handled) {
			handled = Codec.handleFallback(ptr, root);
		}
		return handled;
	}

	public static int indexOfByte(byte pChar, int pFrom, ActorUtil pString) {
		int idx = -1;
		// Returns -1 when the byte is absent or pFrom is at or past the length.
		for (int k = pFrom, length = Codec.lengthOf(pString.data); k < length; k++) {
			if (pString.data[k] == pChar) {
				idx = k;
				break;
			}
		}
		return idx;
	}

	/**
	 * Updates the transition animation, should be called every frame.
	 * 
	 * @param pDelta
	 *            the amount of time since the last update
	 * @param pRoot
	 *            the Game root
	 * @return whether or not the animation is still running
	 */
	public static boolean updateFades(int pDelta, ObjectDef pRoot) {
		boolean updated = false;

		final ObjectDef TRANSITION_Layer = (ObjectDef) ((ObjectDef) pRoot.refs[10]).refs[5];
		final int SECTORS = TRANSITION_Layer.values[1];
		// Index 0 is never updated.
		for (int i = SECTORS - 1; i > 0; i--) {
			Codec track = (((Codec[]) TRANSITION_Layer.refs[0])[i]);
			if ((track.flags & 0x200) != 0) {
				// Speeds and steps are 16.16 fixed point scaled by pDelta * 1000. Example: speed
				// 65536 with pDelta 2 adds 2000 to progress.
				final int DELTA = pDelta * 1000;
				if (DELTA == 0) {
					// No time step: finish at once
					track.progress = track.target;
				}
				if (track.progress == track.target) {
					// Flag the animation as done
					track.flags = 1024;
				} else {
					track.progress += (int) (((long) track.speed * DELTA) >> 16);
					if ((track.progress) > (track.target)) {
						track.progress = track.target;
					}

					track.anim.values[0] = (int) (((long) track.stepX * DELTA) >> 16);
					track.anim.values[1] = (int) (((long) track.stepY * DELTA) >> 16);
					track.anim.values[2] = (int) (((long) track.stepZ * DELTA) >> 16);

					// Move the animation
					Codec.applyStep(track.anim, 16, track.axis);
				}

				boolean processed = (track.flags == 1024);
				// The result stays true if any track is still running.
				updated = processed ? updated : true;
				thesimspool.markDirty(true, (ObjectDef) pRoot.refs[10]);
			}
		}
		return updated;
	}

	public static void refreshCell(int pIndex, ObjectDef pSprite) {
		ObjectDef new_resource = thesimspool.getChild(pIndex, pSprite);
		thesimspool.initChild(new_resource);
		thesimspool.linkChild(((ObjectDef[]) pSprite.refs[5])[pIndex], new_resource);
	}

	/**
	 * Selects an entry and binds its data to the display elements.
	 * 
	 * @param pOrdinal
	 *            the index of the entry, or -1 to take the stored one
	 */
	private static void restoreSession(int pOrdinal, ObjectDef pData) {
		final ObjectDef SNOWFLAKE = (ObjectDef) getCurrentLayer().refs[2];
		int fact = pOrdinal;
		// -1 takes the index from values[2] of the body's grandparent.
		if (fact == -1) {
			final ObjectDef BODY = thesimspool.getSibling(4, (ObjectDef) pData.refs[18]);
			final ObjectDef ROOT = getAncestor(1, BODY);
			fact = ROOT.values[2];
		}

		final ObjectDef COMMAND = (ObjectDef) ((ObjectDef) Game.current().refs[9]).refs[6];

		final ObjectDef CELL = thesimspool.getCell(thesimspool.getIndex(SNOWFLAKE), COMMAND);
		Game.connect(CELL, COMMAND);
		Game.connect(CELL, COMMAND);

		SNOWFLAKE.values[2] = (fact);
		thesimspool.getCell(thesimspool.getIndex(SNOWFLAKE), COMMAND);

		final ObjectDef USERDATA = (ObjectDef) nextObject(16, (ObjectDef) pData.refs[2]);
		// The same refs[23] row is bound to each of the four display objects.
		Game.bindData(((byte[][]) pData.refs[23])[fact], USERDATA);

		final ObjectDef USER_DATA = (ObjectDef) nextObject(17, (ObjectDef) pData.refs[2]);
		Game.bindData(((byte[][]) pData.refs[23])[fact], USER_DATA);

		final ObjectDef USER_DATA2 = (ObjectDef) nextObject(18, (ObjectDef) pData.refs[2]);
		Game.bindData(((byte[][]) pData.refs[23])[fact], USER_DATA2);

		final ObjectDef USER_PICTURE = (ObjectDef) nextObject(22, (ObjectDef) pData.refs[2]);
		Game.bindData(((byte[][]) pData.refs[23])[fact], USER_PICTURE);

		// Update viewport
		flushPending((ObjectDef) pData.refs[27]);
	}

	public static void setOffsets(short pLeft, short pTop, short pWidth, short pHeight, ObjectDef pActor) {
		int[] delta = (int[]) pActor.refs[1];
		// These offsets are the values dispatchEvent adds to data[0..2].
		delta[4] = pLeft;

		delta[5] = pTop;
		delta[6] = pWidth;
		delta[7] = pHeight;
	}
}
