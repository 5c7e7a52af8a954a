public final class OptionsState {

	/**
	 * Saves the current options state to a packet buffer.
	 * Writes the sound state, several zero placeholders, the stored short
	 * and this object's flags.
	 */
	public final void save(PacketBuffer packetbuffer) {
		// Retrieve the current sound effect instance from the game screen
		SoundEffects soundeffect = GameScreen2.getInstance2().getAudio();

		boolean mfactive = soundeffect.active;                 // flag indicating if sound is active
		short volume = soundeffect.getVolume();                 // current sound volume (short)
		short gstsb = getStoredShort();                    // a short setting from options
		boolean isSoundOn = SoundEffects.isSoundOn();              // global sound on flag

        // Write boolean and short fields into the packet buffer
		packetbuffer.writeBool(mfactive);   // whether sound is active
		packetbuffer.writeShort(volume);     // volume level
		packetbuffer.writeByte((byte) 0);   // always zero
		packetbuffer.writeBool(false);      // always false
		packetbuffer.writeShort((short) 0); // always zero
		packetbuffer.writeShort((short) 0); // always zero
        
		packetbuffer.writeBool(isSoundOn);   // global sound on/off flag
		packetbuffer.writeInt(gstsb);        // stored short setting, widened to int
		packetbuffer.writeBool(savedFlag);    // an additional saved boolean flag
		packetbuffer.writeBool(globalFlag);   // another boolean flag
		packetbuffer.writeShort((short)shortValue);  // a short value
        
        // Mark the packet buffer as dirty
		packetbuffer.setDirty(true);
	}

	/**
	 * These accessors forward to the shared audio and animation objects, not to this object's
	 * fields.
	 */
	public static void setSavedFlag(boolean flag) {
		SoundEffects soundeffect = GameScreen2.getInstance2().getAudio();
		soundeffect.setActive(flag);
	}

	public static boolean isSavedFlag() {
		SoundEffects soundeffect = GameScreen2.getInstance2().getAudio();
		return soundeffect.active;
	}	
	
	public static void setGlobalFlag(boolean flag) {	
		SoundEffects.setSoundOn(flag);
	}

	public static boolean isGlobalFlag() {	
		return SoundEffects.isSoundOn();
	}

	public static void setStoredShort(short value) {	
		GameScreen2 gameScreen = GameScreen2.getInstance2();
		gameScreen.getAnimations().setValue(value);
	}

	public static short getStoredShort() {	
		GameScreen2 gameScreen = GameScreen2.getInstance2();
		return gameScreen.getAnimations().value;
	}
	
	/**
	 * Sets the field and the global sound flag together so both start enabled.
	 */
	public final void reset() {
		globalFlag = true;
		shortValue = 0;
		setGlobalFlag(true);
	}

	/**
	 * The volume, byte, bool and two shorts written by save are read and discarded; volume is
	 * always reset to 0xFF instead.
	 */
	public final void load(PacketBuffer packetbuffer) {
		if (!packetbuffer.isDirty())
			return;

	
		// Read basic options data
		boolean mfactive = packetbuffer.readBool();
		packetbuffer.readShort();
		packetbuffer.readByte();
		packetbuffer.readBool();
		packetbuffer.readShort();
		packetbuffer.readShort();
		boolean isSoundOn = packetbuffer.readBool();
		int gstsb = packetbuffer.readInt();

		// Read additional flags and values
		savedFlag = packetbuffer.readBool();
		globalFlag = packetbuffer.readBool();
		shortValue = packetbuffer.readShort();

		SoundEffects soundeffect = GameScreen2.getInstance2().getAudio();
		soundeffect.setActive(mfactive);
		soundeffect.setVolume((short)0XFF);
		SoundEffects.setSoundOn(isSoundOn);
		// Written as an int but narrowed back to short, so only the low 16 bits survive.
		setStoredShort((short)gstsb);
	}


	public boolean savedFlag;
	public boolean globalFlag = true;
	public int shortValue = 0;
}
