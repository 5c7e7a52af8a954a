public final class Dispatcher {
	public static void dispatch(int index, GameObject timer) {
		// Each case reads the object in timer.slots[2] as its state and timer.slots[0] as the
		// owner that messages and child lists come from; type codes with no case leave everything
		// unchanged.
		switch (timer.type) {
		case 101: {
			// Priorities 0 and 1 refresh every child of the owner, up to the count in the state's
			// values[7]; any other priority hands the timer to resolveNode instead.
			int priority = getPriority((GameObject) timer.slots[2]);
			if (priority == 0 || priority == 1) {
				Codec.setMode(1, 1, false,
						(GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[0]);
				for (int i = 0; i < ((GameObject) timer.slots[2]).values[7]; i++) {
					GameObject child = (((GameObject[]) ((GameObject) timer.slots[0]).slots[14])[i]);
					Codec.setReady(true, child);
					// Type 195 nodes go through Bitmap.refreshSpecial and all other types through
					// refreshNode; the same split recurs in other cases.
					if (child.type != 195)
						thesimspool.refreshNode(child);
					else
						Bitmap.refreshSpecial(child);
				}
			} else
				resolveNode(timer);
			AppText.selectPanel(4, false,
					(GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[11]);
			thesimspool.sendMessage(5, 3, (GameObject) timer.slots[0]);
			break;
		}
		case 44: {
			GameObject state = (GameObject) timer.slots[2];
			// Clearing values[0] and values[2] first means a run with no active slot still leaves
			// the timer reset, and values[1] then records -1.
			timer.values[0] = 0;
			timer.values[2] = 0;
			if ((hasFlagSet((GameObject) state.slots[2]))) {
				GameObject node = (GameObject) ((GameObject) timer.slots[0]).slots[7];
				if (node.type != 195)
					thesimspool.refreshNode(node);
				else
					Bitmap.refreshSpecial(node);
			}
			if (!Codec.isBusy((GameObject) state.slots[3]) || state.visible != 0) {
				GameObject group = (GameObject) state.slots[0];
				int best = -1;
				// Picks the active slot with the largest values[0]. The strict comparison keeps
				// the lower index on a tie, so active slots 3 and 7 both holding 5 give best = 3;
				// with no active slot best stays -1.
				for (int i = 0; i < 16; i++) {
					if ((((GameObject[]) group.slots[0])[i].active != 0)
							&& ((best == -1)
									|| (((GameObject[]) group.slots[0])[i].values[0] > ((GameObject[]) group.slots[0])[best].values[0]))) {
						best = i;
					}
				}
				timer.values[1] = best;
				if (timer.values[1] != -1) {
					GameObject menu = (GameObject) ((GameObject) timer.slots[0]).slots[8];
					int slot = timer.values[1];
					// icon shown for each of the 16 slots
					int iconIndex = slot != 0 ? (slot != 1 ? (slot != 2 ? (slot != 3 ? (slot != 4 ? (slot != 5 ? (slot != 6 ? (slot != 7 ? (slot != 8 ? (slot != 9 ? (slot != 10 ? (slot != 11 ? (slot != 12 ? (slot != 13 ? (slot != 14 ? (slot != 15 ? -1 : 2) : 2) : 6) : 8) : 5) : 9) : 1) : 0) : 0) : 1) : 1) : 0) : 0) : 4) : 7) : 3;
					AppText.show(
							(((AppText[]) menu.slots[1])[slot]),
							((GameObject) menu.slots[2]));
					AppText.setIcon(iconIndex,
							((GameObject) menu.slots[0]));
					thesimspool.setActive(true, (GameObject) menu.slots[3]);
					Codec.setMode(2, 1, false,
							(GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[0]);
				}
			}
			if (((GameObject) timer.slots[2]).visible != 0) {
				GameObject panel = (GameObject) ((GameObject) AppText
						.getRoot().slots[9]).slots[11];
				int panelIndex = 5;
				// Panel 6 is used when the priority is 2 or the state's slots[7] carries flag
				// 4096, otherwise panel 5; a hidden state clears the panel instead.
				if (getPriority((GameObject) timer.slots[2]) == 2 || (thesimspool
						.hasFlag(4096,
								(GameObject) ((GameObject) timer.slots[2]).slots[7]))) {
					panelIndex = 6;
				}
				AppText.selectPanel(panelIndex, false, panel);
			} else
				AppText.clearPanel(-1, false,
						(GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[11]);
			break;
		}
		case 16: {
			GameObject state = (GameObject) timer.slots[2];
			// Deactivates the body, zeroes the timer's values[1] and copies that zero into the
			// state's values[8].
			GameObject body = (GameObject) ((GameObject) state.slots[3]).slots[0];
			thesimspool.setActive(false, body);
			timer.values[1] = 0;
			state.values[8] = timer.values[1];
			Bitmap.setState(0, (GameObject) timer.slots[1]);
			break;
		}
		case 104: {
			// The timer is marked active here and switched off again further down unless priority
			// 0 or 1, flag 0x2 and index 0 all hold.
			timer.active = 1;
			int flags = ((GameObject) ((GameObject) timer.slots[2]).slots[6]).values[3];
			GameObject cursor = (GameObject) timer.slots[2];
			GameObject channels = (GameObject) cursor.slots[5];
			// Bit 0x200 takes precedence over 0x100, and 0x400 over 0x800, so each channel is set
			// at most once.
			if ((flags & 0x200) != 0) {
				Bitmap.setChannel(0, 1, true, channels);
			} else if ((flags & 0x100) != 0)
				Bitmap.setChannel(0, 0, true, channels);
			if ((flags & 0x400) != 0) {
				Bitmap.setChannel(8, 2, true, channels);
			} else if ((flags & 0x800) != 0)
				Bitmap.setChannel(9, 2, true, channels);
			// Resets the 16-entry and 50-entry array pairs to 0 and -1; each array needs at least
			// that many elements.
			for (int i = 15; i >= 0; i--) {
				((int[]) cursor.slots[13])[i] = 0;
				((int[]) cursor.slots[12])[i] = -1;
			}
			for (int i = 49; i >= 0; i--) {
				((int[]) cursor.slots[9])[i] = 0;
				((int[]) cursor.slots[8])[i] = -1;
			}
			cursor.values[0] = 0;
			if ((((GameObject) cursor.slots[6]).values[3] & 0x2) != 0) {
				// Advances slots[3] cyclically through the slots[4] array; with values[7] = 3 and
				// current index 2 the next index is 0. values[7] must be above zero or the modulo
				// throws.
				int next = (Codec.indexOf((GameObject) cursor.slots[3]) + 1) % cursor.values[7];
				cursor.slots[3] = ((GameObject[]) cursor.slots[4])[next];
			}
			if (getPriority(cursor) != 3)
				Codec.reset((GameObject) ((GameObject) cursor.slots[3]).slots[0]);
			GameObject settings = (GameObject) cursor.slots[6];
			settings.values[2] = 0;
			settings.values[11] = 0;
			settings.values[0] = 0;
			settings.values[1] = 0;
			settings.values[4] = 18;
			settings.active = 0;
			settings.values[3] = 0;
			settings.values[5] = 0;
			settings.colour = 0;
			settings.originY = 0;
			int kind = Codec.getKind((GameObject) settings.slots[2]);
			// Kinds 0 and 1 set creationTick to 1 or 0 from the containment test. Kind 2 searches
			// parts from index 1 upward for the first with any of the low five flag bits set and
			// stores it in values[8], leaving values[8] as it was when none match.
			if (kind == 0 || kind == 1) {
				settings.creationTick = (short) (AppText.contains(
						((GameObject) getParent(
								((GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[7]))
										.slots[3]).values[0], settings) ? 1 : 0);
			} else if (kind == 2) {
				GameObject parts = (GameObject) ((GameObject) settings.slots[2]).slots[5];
				for (int i = 1; i < settings.values[6]; i++) {
					if ((((Bitmap[]) parts.slots[0])[i].flags & 0x1f) != 0) {
						settings.values[8] = i;
						break;
					}
				}
			} else if (getPriority((GameObject) settings.slots[2]) == 3) {
				GameObject target = (GameObject) settings.slots[3];
				// Type 27 targets also get values[1] and values[2] cleared; other types only
				// values[0].
				if (target.type != 27) {
					target.active = 1;
					target.values[0] = 0;
				} else {
					target.active = 1;
					target.values[0] = 0;
					target.values[2] = 0;
					target.values[1] = 0;
				}
			}
			// Clears the first values[6] entries of the boolean array in settings.slots[0].
			for (int i = 0; i < settings.values[6]; i++)
				((boolean[]) settings.slots[0])[i] = false;
			Codec.reset((GameObject) settings.slots[1]);
			Codec.reset((GameObject) cursor.slots[2]);
			Codec.reset((GameObject) cursor.slots[7]);
			Codec.reset((GameObject) cursor.slots[0]);
			int priority = getPriority((GameObject) timer.slots[2]);
			if (priority == 0 || priority == 1) {
				if ((flags & 0x2) != 0) {
					if (index == 0)
						timer.active = 0;
				} else
					timer.active = 0;
				// Flag 32768 is added only when none of the bits in mask 0x447f are set in the
				// state's values[6].
				if ((((GameObject) timer.slots[2]).values[6] & 0x447f) == 0)
					thesimspool.addFlag(32768,
							(GameObject) timer.slots[2]);
			} else
				timer.active = 0;
			resolveNode(timer);
			break;
		}
		case 35:
			timer.values[0] = 0;
			thesimspool
					.setActive(true,
							(GameObject) ((GameObject) ((GameObject) timer.slots[2]).slots[3]).slots[0]);
			break;
		case 81: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject holder = (GameObject) state.slots[3];
			GameObject body = (GameObject) holder.slots[0];
			state.colour = 0;
			body.values[3] = 0;
			thesimspool.setActive(true, body);
			// The holder is released only when it is not busy, the state is active and index is
			// none of 6, 7 or -1.
			if (!Codec.isBusy(holder) && state.active != 0 && index != 6
					&& index != 7 && index != -1)
				thesimspool.release(holder);
			GameObject track = (GameObject) state.slots[1];
			moveAlongPath(Codec.resolve(2, body), true, track);
			// The timer's slots[1] goes to state 17 while the root panel at slots[16] is visible
			// and to state 0 otherwise.
			if (((GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[16]).visible != 0)
				Bitmap.setState(17, (GameObject) timer.slots[1]);
			else
				Bitmap.setState(0, (GameObject) timer.slots[1]);
			Bitmap.finish(timer);
			thesimspool.addFlag(32768, state);
			thesimspool.sendMessage(5, 2, (GameObject) timer.slots[0]);
			break;
		}
		case 58:
			thesimspool.sendMessage(5, 3, (GameObject) timer.slots[0]);
			break;
		case 127: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject body = (GameObject) ((GameObject) state.slots[3]).slots[0];
			// Only index 6 resets the body before it is moved along the track.
			if (index == 6)
				resetObject(body);
			GameObject track = (GameObject) state.slots[1];
			moveAlongPath(Codec.resolve(2, body), true, track);
			AppText.closeMenu((GameObject) timer.slots[1]);
			AppText.clearSelection((GameObject) timer.slots[1]);
			timer.values[0] = -1;
			fadeVolume(0, (GameObject) ((GameObject) ((GameObject) timer.slots[2]).slots[3]).slots[0]);
			updateBorders(true, (GameObject) timer.slots[1]);
			thesimspool.addFlag(8192, (GameObject) timer.slots[2]);
			break;
		}
		case 161: {
			GameObject owner = (GameObject) timer.slots[0];
			// Stores in timer.slots[3] the owner's child at the position that the state's slots[3]
			// reports, then refreshes that child.
			int position = Codec.indexOf((GameObject) ((GameObject) timer.slots[2]).slots[3]);
			GameObject selected = ((GameObject[]) owner.slots[14])[position];
			timer.slots[3] = selected;
			GameObject current = (GameObject) timer.slots[3];
			if (current.type != 195)
				thesimspool.refreshNode(current);
			else
				Bitmap.refreshSpecial(current);
			break;
		}
		case 26: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject body = (GameObject) ((GameObject) state.slots[3]).slots[0];
			Bitmap.halt(body);
			resetObject(body);
			state.colour = 0;
			thesimspool.setActive(false, body);
			body.active = 1;
			thesimspool.addFlag(32768, state);
			break;
		}
		case 146: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject effects = (GameObject) ((GameObject) state.slots[2]).slots[11];
			thesimspool.prepare(state);
			Codec.reset(effects);
			GameObject body = (GameObject) ((GameObject) state.slots[3]).slots[0];
			// When the model setting is 2, the body gets a random angle and a random spin offset
			// by 3277 so it lies either side of zero; otherwise an idle holder has both zeroed.
			if (((GameObject) state.slots[6]).values[9] == 2) {
				short angle = randomRange((short) 0, (short) 32700);
				int spin = ((randomRange((short) 0, (short) 6554)) - 3277);
				body.values[2] = spin;
				body.values[1] = angle;
			} else if (!Codec.isBusy((GameObject) state.slots[3])) {
				body.values[2] = 0;
				body.values[1] = 0;
			}
			GameObject position = new GameObject(156);
			GameObject velocity = new GameObject(156);
			Codec.resolve(2, body);
			// values are 16.16 fixed point
			int speed = (int) ((long) ((int) ((long) (body.values[6] - Bitmap.fixedValue(16, body.values[3]))
					* body.values[7] >> 16) + body.values[1]) * 262144 >> 16);
			if (body.values[2] != 0) {
				// An odd angle value reverses the spin sign for applySpin; applyTilt always gets
				// the unsigned spin.
				if ((body.values[1] & 0x1) != 0)
					Codec.applySpin(-body.values[2], body);
				else
					Codec.applySpin(body.values[2], body);
				Codec.applyTilt(body.values[2], body);
			}
			// Position takes x and z of the body's slots[3] vector scaled by speed, with y fixed
			// at 0.
			position.values[0] = (int) ((long) ((GameObject) body.slots[3]).values[0]
					* speed >> 16);
			position.values[1] = 0;
			position.values[2] = (int) ((long) ((GameObject) body.slots[3]).values[2]
					* speed >> 16);
			// 2031616 is 31 in 16.16, so both components are the body's values[5] and values[4]
			// times speed times 31.
			int forward = (int) ((int) ((long) body.values[5] * speed >> 16) * 2031616L >> 16);
			int side = (int) ((int) ((long) body.values[4] * speed >> 16) * 2031616L >> 16);
			int lengthSquared = 0;
			// Squaring shifts by 16, so a component below 256 (1/256) adds nothing and a vector
			// made only of such components gets zero velocity.
			lengthSquared = lengthSquared + (int) (((long) forward * forward) >> 16) + (int) (((long) side * side) >> 16);
			if (lengthSquared <= 0) {
				velocity.values[0] = 0;
				velocity.values[1] = 0;
				velocity.values[2] = 0;
			} else {
				int length = integerSqrt(16, lengthSquared);
				lengthSquared = 0;
				lengthSquared = lengthSquared + (int) (((long) forward * forward) >> 16) + (int) (((long) side * side) >> 16);
				// 2^62 divided by a 16.16 length L*65536 and shifted right by 30 gives 65536/L,
				// the reciprocal in 16.16; for L = 2.0 this is 32768, or 0.5.
				int inverseLength = (int) (4611686018427387904L / (integerSqrt(16, lengthSquared)) >> 30);
				// The unit vector keeps its third component at zero; after transformVector with
				// the body's slots[2], it is scaled back up by the length.
				int unitX = (int) ((long) forward * inverseLength >> 16);
				int unitY = (int) ((long) side * inverseLength >> 16);
				int unitZ = (int) ((long) 0 * inverseLength >> 16);
				thesimspool.transformVector(velocity, unitX, unitY, unitZ, 16,
						(GameObject) body.slots[2]);
				velocity.values[0] = (int) ((long) velocity.values[0] * length >> 16);
				velocity.values[1] = (int) ((long) velocity.values[1] * length >> 16);
				velocity.values[2] = (int) ((long) velocity.values[2] * length >> 16);
			}
			GameObject model = (GameObject) state.slots[2];
			int posX = position.values[0];
			int posY = position.values[1];
			int posZ = position.values[2];
			int velX = velocity.values[0];
			int velY = velocity.values[1];
			int velZ = velocity.values[2];
			int scaledPosX = posX;
			int scaledPosY = posY;
			int scaledPosZ = posZ;
			int scaledVelX = velX;
			int scaledVelY = velY;
			int scaledVelZ = velZ;
			// When the model's setting is 2, position and velocity are scaled by 72090/65536,
			// about 1.1, before reaching the first part.
			if (((GameObject) ((GameObject) model.slots[10]).slots[6]).values[9] == 2) {
				scaledPosX = (int) ((long) posX * 72090 >> 16);
				scaledPosY = (int) ((long) posY * 72090 >> 16);
				scaledPosZ = (int) ((long) posZ * 72090 >> 16);
				scaledVelX = (int) ((long) velX * 72090 >> 16);
				scaledVelY = (int) ((long) velY * 72090 >> 16);
				scaledVelZ = (int) ((long) velZ * 72090 >> 16);
			}
			Bitmap part = ((Bitmap[]) ((GameObject) ((GameObject) model.slots[10]).slots[5]).slots[0])[0];
			Bitmap.setPosition(scaledPosX, scaledPosY, scaledPosZ, part);
			thesimspool.setVelocity(scaledVelX, scaledVelY, scaledVelZ, part);
			// Both dirty flags are set after writing position and velocity.
			part.positionDirty = true;
			part.velocityDirty = true;
			model.active = 0;
			Bitmap.setState(0, (GameObject) timer.slots[1]);
			thesimspool.addFlag(32768, state);
			thesimspool.sendMessage(5, 3, (GameObject) timer.slots[0]);
			break;
		}
		case 177: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject body = (GameObject) ((GameObject) state.slots[3]).slots[0];
			if (index == 5) {
				Bitmap.halt(body);
			}
			GameObject track = (GameObject) state.slots[1];
			// Index 5 halts the body first; the timer's slots[1] is then locked and committed
			// after flag 4096 is added.
			moveAlongPath(Codec.resolve(2, body), true, track);
			AppText.closeMenu((GameObject) timer.slots[1]);
			AppText.clearSelection((GameObject) timer.slots[1]);
			thesimspool.addFlag(4096, state);
			Codec.setLocked(true, (GameObject) timer.slots[1]);
			thesimspool.commit(
					(GameObject) timer.slots[1]);
			break;
		}
		case 159: {
			GameObject state = (GameObject) timer.slots[2];
			GameObject holder = (GameObject) state.slots[3];
			GameObject body = (GameObject) holder.slots[0];
			state.colour = 0;
			thesimspool.setActive(false, body);
			AppText.setHighlighted(true, state);
			body.active = 1;
			// The overlay at slots[64] is activated, the timer object restored and flag 16384
			// added only while the holder is idle.
			if (!Codec.isBusy(holder)) {
				GameObject overlay = (GameObject) ((GameObject) timer.slots[1]).slots[64];
				thesimspool.setActive(true, overlay);
				Codec.restore((GameObject) timer.slots[1]);
				thesimspool.addFlag(16384, (GameObject) timer.slots[2]);
			}
			Bitmap.setState(0, (GameObject) timer.slots[1]);
			thesimspool.sendMessage(5, 2, (GameObject) timer.slots[0]);
			break;
		}
		}
	}

	public static boolean testFlag(int index, GameObject obj) {
		// The index and the looked-up entry from int[] slots[2] both pass through Bitmap.mask; a
		// positive masked result counts as set.
		if (Bitmap.mask(((int[]) obj.slots[2])[Bitmap.mask(
				index, 32767, 0)], 65535, 0) > 0)
			return true;
		return false;
	}

	public static int activeIndex;
	public static int eventCount;
	public Dispatcher next;
	public short id;
	public static GameObject current;
	public static int[] table;
	public static Renderer renderer;
	public static int frameCount;
	public Dispatcher previous;
}
