/*
 * Decodes a fixed 32-byte assembly response into eight 4-byte slots and exposes them as typed
 * values. The constructor checks the length and copies each slot into its own array, and the
 * getters decode a slot again on every call. The diagnostic slot is read as an int, and the volume
 * flow, mass flow, conductivity and totalizer slots are read as IEEE 754 floats.
 * getActualDiagnosticsString turns the diagnostic int into text through a static code table built
 * once when the class loads. The two register methods map a case-insensitive name to one of these
 * getters, so callers can select a field by a configured name.
 */
package com.soldanix.sc.io.enip.packets.device;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.util.HashMap;

/**
 * An Assembly Instance 100 Proline Common Data Response packet.
 *
 */
public class EnipPacketDeviceProlineAssembly100Response {
	/**
	 * Names accepted by getFieldForRegister. Matching ignores case, so "VolumeFlow" selects the
	 * same field as "volumeflow".
	 */
	private static final String REGISTER_NAME_ACTUAL_DIAGNOSTIC = "actualdiagnostic";
	private static final String REGISTER_NAME_VOLUME_FLOW = "volumeflow";
	private static final String REGISTER_NAME_MASS_FLOW = "massflow";
	private static final String REGISTER_NAME_CONDUCTIVITY = "conductivity";
	private static final String REGISTER_NAME_TOTALIZER1 = "totalizer1";
	private static final String REGISTER_NAME_TOTALIZER2 = "totalizer2";
	private static final String REGISTER_NAME_TOTALIZER3 = "totalizer3";
	/**
	 * The only name accepted by getFieldStringValueForRegister. getFieldForRegister does not know
	 * it and returns NaN for it.
	 */
	private static final String REGISTER_NAME_ACTUAL_DIAGNOSTIC_STRING = "actualdiagnosticstring";

	/**
	 * Maps boxed diagnostic ints to display text. It is filled by buildDiagnosticCodesMap during
	 * static initialization and only read afterwards, so all instances share one table. Several
	 * keys map to the same text; for example, four keys give "F270: Main electronic failure".
	 */
	private static final HashMap ACTUAL_DIAGNOSTIC_CODES = buildDiagnosticCodesMap();
	/**
	 * Text returned when the decoded diagnostic int has no key in the table.
	 */
	private static final String ACTUAL_DIAGNOSTIC_STRING_UNKNOWN = "Unknown";

	/**
	 * Each field holds one 4-byte slot of the packet. The slots are copied out in the constructor,
	 * so later writes to the caller's array do not reach this object, and they are decoded only
	 * when a getter runs.
	 */
	private final byte[] fileHeader;
	private final byte[] actualDiagnostics;
	private final byte[] volumeFlow;
	private final byte[] massFlow;
	private final byte[] conductivity;
	private final byte[] totalizer1;
	private final byte[] totalizer2;
	private final byte[] totalizer3;

	/**
	 * Constructor for a Proline Assembly Instance 100 Response packet.
	 *
	 * @param data packet data bytes
	 */
	public EnipPacketDeviceProlineAssembly100Response(byte[] data) {
		// Null and wrong-length input are rejected before any copying, so each slot array below is
		// always filled with exactly four bytes.
		if (data == null) {
			throw new IllegalArgumentException("Data cannot be null");
		} else if (data.length != 32) {
			throw new IllegalArgumentException("Data must be 32 bytes long.");
		}
		// The slots lie back to back: header at offset 0, diagnostic at 4, volume flow at 8, mass
		// flow at 12, conductivity at 16, and the three totalizers at 20, 24 and 28. The last slot
		// ends at 28 + 4 = 32, which uses the whole array.
		fileHeader = new byte[4];
		System.arraycopy(data, 0, fileHeader, 0, fileHeader.length);
		actualDiagnostics = new byte[4];
		System.arraycopy(data, 4, actualDiagnostics, 0, actualDiagnostics.length);
		volumeFlow = new byte[4];
		System.arraycopy(data, 8, volumeFlow, 0, volumeFlow.length);
		massFlow = new byte[4];
		System.arraycopy(data, 12, massFlow, 0, massFlow.length);
		conductivity = new byte[4];
		System.arraycopy(data, 16, conductivity, 0, conductivity.length);
		totalizer1 = new byte[4];
		System.arraycopy(data, 20, totalizer1, 0, totalizer1.length);
		totalizer2 = new byte[4];
		System.arraycopy(data, 24, totalizer2, 0, totalizer2.length);
		totalizer3 = new byte[4];
		System.arraycopy(data, 28, totalizer3, 0, totalizer3.length);
	}

	/**
	 * Returns the file header.
	 *
	 * @return the file header
	 */
	public int getFileHeader() {
		// The header value is not checked; whatever int ByteUtilities builds from bytes 0 to 3 is
		// returned as is.
		return ByteUtilities.convertBytesToIntLittleEndian(fileHeader);
	}

	/**
	 * Returns the actual diagnostic value
	 *
	 * @return the actual diagnostic number
	 */
	public int getActualDiagnostics() {
		// Decoded as a plain int rather than a float, because this value is the key looked up in
		// ACTUAL_DIAGNOSTIC_CODES.
		return ByteUtilities.convertBytesToIntLittleEndian(actualDiagnostics);
	}

	/**
	 * Returns the actual diagnostic value as a string
	 *
	 * @return the actual diagnostic string
	 */
	public String getActualDiagnosticsString() {
		// Boxing to Integer lets the HashMap match by equals and hashCode, since the table keys
		// are Integer objects. Example: a decoded value of 16777265, which is (1 << 24) + 49,
		// finds "F882: Input signal".
		Integer actualDiagnostics = new Integer(getActualDiagnostics());
		// The raw HashMap returns Object, so the value is cast back to String;
		// buildDiagnosticCodesMap puts only String values in the table.
		String diagnosticString = (String) ACTUAL_DIAGNOSTIC_CODES.get(actualDiagnostics);
		// Any value without a table entry yields "Unknown" rather than null, so this method always
		// returns text.
		if (diagnosticString == null) {
			diagnosticString = ACTUAL_DIAGNOSTIC_STRING_UNKNOWN;
		}
		return diagnosticString;
	}

	/**
	 * Returns the volume flow measurement
	 *
	 * @return the volume flow
	 */
	public float getVolumeFlow() {
		// ByteUtilities first assembles the four bytes into an int, and Float.intBitsToFloat then
		// reinterprets those bits as an IEEE 754 single. No scaling is applied, and bit patterns
		// for NaN or infinity come back as NaN or infinity.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(volumeFlow));
	}

	/**
	 * Returns the mass flow measurement
	 *
	 * @return the mass flow
	 */
	public float getMassFlow() {
		// Same decoding as getVolumeFlow, applied to bytes 12 to 15.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(massFlow));
	}

	/**
	 * Returns the conductivity measurement
	 *
	 * @return the conductivity
	 */
	public float getConductivity() {
		// Same decoding as getVolumeFlow, applied to bytes 16 to 19.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(conductivity));
	}

	/**
	 * Returns totalizer 1 measurement
	 *
	 * @return totalizer 1 measurement
	 */
	public float getTotalizer1() {
		// Same decoding as getVolumeFlow, applied to bytes 20 to 23.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(totalizer1));
	}

	/**
	 * Returns totalizer 2 measurement
	 *
	 * @return totalizer 2 measurement
	 */
	public float getTotalizer2() {
		// Same decoding as getVolumeFlow, applied to bytes 24 to 27.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(totalizer2));
	}

	/**
	 * Returns totalizer 3 measurement
	 *
	 * @return totalizer 3 measurement
	 */
	public float getTotalizer3() {
		// Same decoding as getVolumeFlow, applied to bytes 28 to 31.
		return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(totalizer3));
	}

	/**
	 * Return the field value that is specified by the register value.
	 *
	 * @param register the register name
	 * @return the register value
	 */
	public String getFieldStringValueForRegister(String register) {
		String fieldStringValue;
		// register must not be null: equalsIgnoreCase is called on it, so a null name throws
		// NullPointerException.
		if (register.equalsIgnoreCase(REGISTER_NAME_ACTUAL_DIAGNOSTIC_STRING)) {
			fieldStringValue = getActualDiagnosticsString();
		} else {
			// Every other name, including the numeric names handled by getFieldForRegister, gives
			// null. Callers must treat null as "no string field for this name".
			fieldStringValue = null;
		}
		return fieldStringValue;
	}

	/**
	 * Return the object field value that is specified by the register value
	 *
	 * @param register the register name
	 * @return the register value
	 */
	public float getFieldForRegister(String register) {
		float field;
		// As in getFieldStringValueForRegister, a null name throws NullPointerException. The
		// checks run in order and stop at the first match; all seven names differ, so the order
		// does not change the result.
		if (register.equalsIgnoreCase(REGISTER_NAME_ACTUAL_DIAGNOSTIC)) {
			// The int diagnostic is widened to float, which is exact only up to 2^24 in magnitude.
			// Table keys such as (1 << 24) + 49 = 16777265 lie above that limit and come back
			// rounded, here to 16777264. Exact codes come from getActualDiagnostics or
			// getActualDiagnosticsString.
			field = getActualDiagnostics();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_VOLUME_FLOW)) {
			field = getVolumeFlow();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_MASS_FLOW)) {
			field = getMassFlow();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_CONDUCTIVITY)) {
			field = getConductivity();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_TOTALIZER1)) {
			field = getTotalizer1();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_TOTALIZER2)) {
			field = getTotalizer2();
		} else if (register.equalsIgnoreCase(REGISTER_NAME_TOTALIZER3)) {
			field = getTotalizer3();
		} else {
			// Unknown names yield NaN instead of throwing. NaN compares unequal to everything,
			// including itself, so callers detect it with Float.isNaN, not ==.
			field = Float.NaN;
		}
		return field;
	}

	/**
	 * Build the HashMap of actual diagnostic numbers with their string values
	 *
	 * @return the HashMap of possible actual diagnostic numbers with their string descriptions
	 */
	private static HashMap buildDiagnosticCodesMap() {
		// Each key is a group value shifted into the top byte plus a number in the low bits, and
		// the texts in each group share a leading letter. The groups are 1 << 24 with F, 2 << 24
		// with C, 4 << 24 with M, 8 << 24 with S, and 16 << 24 with I. The largest key, (16 << 24)
		// + 462 = 268435918, fits easily in an int.
		HashMap diagnosticCodesMap = new HashMap();
		// Zero has no group bits set and is the only key outside the shifted groups.
		diagnosticCodesMap.put(new Integer(0), "0: Device ok");

		// Each key in this block is 16777216 plus the low number; for example, 16777216 + 49 =
		// 16777265. Some numbers share a text, as 213 and 214 both give "F022: Sensor
		// temperature".
		diagnosticCodesMap.put(new Integer((1 << 24) + 49), "F882: Input signal");
		diagnosticCodesMap.put(new Integer((1 << 24) + 60), "F281: Electronic initialization");
		diagnosticCodesMap.put(new Integer((1 << 24) + 96), "F437: Configuration incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + 103), "F242: Software incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + 107), "F252: Modules incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + 121), "F272: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 124), "F270: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 125), "F271: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 127), "F270: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 128), "F270: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 139), "F410: Data transfer");
		diagnosticCodesMap.put(new Integer((1 << 24) + 152), "F273: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 159), "F270: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 160), "F083: Memory content");
		diagnosticCodesMap.put(new Integer((1 << 24) + 193), "F833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((1 << 24) + 195), "F832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((1 << 24) + 197), "F834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((1 << 24) + 198), "F835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((1 << 24) + 213), "F022: Sensor temperature");
		diagnosticCodesMap.put(new Integer((1 << 24) + 214), "F022: Sensor temperature");
		diagnosticCodesMap.put(new Integer((1 << 24) + 225), "F311: Electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 229), "F273: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 231), "F082: Data storage");
		diagnosticCodesMap.put(new Integer((1 << 24) + 234), "F190: Special event 1");
		diagnosticCodesMap.put(new Integer((1 << 24) + 267), "F273: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 274), "F390: Special event 2");
		diagnosticCodesMap.put(new Integer((1 << 24) + 281), "F222: Electronic drift");
		diagnosticCodesMap.put(new Integer((1 << 24) + 284), "F062: Sensor connection");
		diagnosticCodesMap.put(new Integer((1 << 24) + 292), "F590: Special event 3");
		diagnosticCodesMap.put(new Integer((1 << 24) + 293), "F990: Special event 4");
		diagnosticCodesMap.put(new Integer((1 << 24) + 329), "F262: Module connection");
		diagnosticCodesMap.put(new Integer((1 << 24) + 330), "F537: Configuration");
		diagnosticCodesMap.put(new Integer((1 << 24) + 331), "F201: Device failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + 347), "F500: Electrode 1 potential exceeded");
		diagnosticCodesMap.put(new Integer((1 << 24) + 348), "F500: Electrode 2 potential exceeded");
		diagnosticCodesMap.put(new Integer((1 << 24) + 349), "F500: Electrode difference voltage too high");
		diagnosticCodesMap.put(new Integer((1 << 24) + 365), "F382: Data storage");
		diagnosticCodesMap.put(new Integer((1 << 24) + 366), "F383: Memory content");
		diagnosticCodesMap.put(new Integer((1 << 24) + 367), "F283: Memory content");

		// Adding 1 << 23 (8388608) gives a second key, with identical text, for a subset of the
		// numbers above. For example, 16777216 + 8388608 + 49 = 25165873 also maps to "F882: Input
		// signal". Numbers such as 127, 214 and 348 have no second key, so their 1 << 23 form
		// returns "Unknown".
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 49), "F882: Input signal");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 60), "F281: Electronic initialization");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 96), "F437: Configuration incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 103), "F242: Software incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 107), "F252: Modules incompatible");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 121), "F272: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 124), "F270: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 125), "F271: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 139), "F410: Data transfer");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 152), "F273: Main electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 160), "F083: Memory content");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 193), "F833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 195), "F832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 197), "F834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 198), "F835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 213), "F022: Sensor temperature");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 225), "F311: Electronic failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 231), "F082: Data storage");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 234), "F190: Special event 1");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 274), "F390: Special event 2");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 281), "F222: Electronic drift");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 284), "F062: Sensor connection");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 292), "F590: Special event 3");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 293), "F990: Special event 4");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 329), "F262: Module connection");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 330), "F537: Configuration");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 331), "F201: Device failure");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 347), "F500: Electrode 1 potential exceeded");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 365), "F382: Data storage");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 366), "F383: Memory content");
		diagnosticCodesMap.put(new Integer((1 << 24) + (1 << 23) + 367), "F283: Memory content");

		// 2 << 24 is 33554432. The numbers 104, 105 and 108 all give the same C411 text.
		diagnosticCodesMap.put(new Integer((2 << 24) + 104), "C411: Up-/download active");
		diagnosticCodesMap.put(new Integer((2 << 24) + 105), "C411: Up-/download active");
		diagnosticCodesMap.put(new Integer((2 << 24) + 108), "C411: Up-/download active");
		diagnosticCodesMap.put(new Integer((2 << 24) + 144), "C484: Failure mode simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + 147), "C485: Process value simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + 148), "C453: Flow override");
		diagnosticCodesMap.put(new Integer((2 << 24) + 193), "C833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((2 << 24) + 195), "C832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((2 << 24) + 197), "C834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((2 << 24) + 198), "C835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((2 << 24) + 346), "C530: Electrode cleaning is running");
		diagnosticCodesMap.put(new Integer((2 << 24) + 350), "C495: Diagnostic event simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + 494), "C302: Device verification active");

		// Same 1 << 23 pattern as the F block. Of 104, 105 and 108, only 104 gets a second key
		// here.
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 104), "C411: Up-/download active");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 144), "C484: Failure mode simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 147), "C485: Process value simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 148), "C453: Flow override");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 193), "C833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 195), "C832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 197), "C834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 198), "C835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 346), "C530: Electrode cleaning is running");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 350), "C495: Diagnostic event simulation");
		diagnosticCodesMap.put(new Integer((2 << 24) + (1 << 23) + 494), "C302: Device verification active");

		// 4 << 24 is 67108864. Of these numbers, only 226 has no 1 << 23 twin in the next block.
		diagnosticCodesMap.put(new Integer((4 << 24) + 106), "M438: Dataset");
		diagnosticCodesMap.put(new Integer((4 << 24) + 193), "M833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((4 << 24) + 195), "M832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((4 << 24) + 197), "M834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((4 << 24) + 198), "M835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((4 << 24) + 226), "M311: Electronic failure");

		diagnosticCodesMap.put(new Integer((4 << 24) + (1 << 23) + 106), "M438: Dataset");
		diagnosticCodesMap.put(new Integer((4 << 24) + (1 << 23) + 193), "M833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((4 << 24) + (1 << 23) + 195), "M832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((4 << 24) + (1 << 23) + 197), "M834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((4 << 24) + (1 << 23) + 198), "M835: Process temperature too low");

		// 8 << 24 is 134217728. Here 283 and 340 share the S937 text, and 343 and 344 share S322.
		diagnosticCodesMap.put(new Integer((8 << 24) + 145), "S842: Process limit");
		diagnosticCodesMap.put(new Integer((8 << 24) + 146), "S862: Pipe empty");
		diagnosticCodesMap.put(new Integer((8 << 24) + 193), "S833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((8 << 24) + 195), "S832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((8 << 24) + 197), "S834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((8 << 24) + 198), "S835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((8 << 24) + 283), "S937: EMC interference");
		diagnosticCodesMap.put(new Integer((8 << 24) + 285), "S004: Sensor");
		diagnosticCodesMap.put(new Integer((8 << 24) + 339), "S043: Sensor short circuit");
		diagnosticCodesMap.put(new Integer((8 << 24) + 340), "S937: EMC interference");
		diagnosticCodesMap.put(new Integer((8 << 24) + 343), "S322: Electronic drift");
		diagnosticCodesMap.put(new Integer((8 << 24) + 344), "S322: Electronic drift");
		diagnosticCodesMap.put(new Integer((8 << 24) + 363), "S531: Empty pipe detection");

		// This block repeats the S numbers with 1 << 23 added, except for 340 and 344.
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 145), "S842: Process limit");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 146), "S862: Pipe empty");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 193), "S833: Electronic temperature too low");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 195), "S832: Electronic temperature too high");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 197), "S834: Process temperature too high");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 198), "S835: Process temperature too low");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 283), "S937: EMC interference");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 285), "S004: Sensor");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 339), "S043: Sensor short circuit");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 343), "S322: Electronic drift");
		diagnosticCodesMap.put(new Integer((8 << 24) + (1 << 23) + 363), "S531: Empty pipe detection");

		// 16 << 24 is 268435456. This group has no 1 << 23 variants, so any such value falls back
		// to "Unknown".
		diagnosticCodesMap.put(new Integer((16 << 24) + 89), "I1089: Power on");
		diagnosticCodesMap.put(new Integer((16 << 24) + 90), "I1090: Configuration reset");
		diagnosticCodesMap.put(new Integer((16 << 24) + 91), "I1091: Configuration changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 92), "I1092: Trend data deleted");
		diagnosticCodesMap.put(new Integer((16 << 24) + 110), "I1110: Write protection switch changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 137), "I1137: Electronic changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 151), "I1151: History reset");
		diagnosticCodesMap.put(new Integer((16 << 24) + 155), "I1155: Reset electronic temperature");
		diagnosticCodesMap.put(new Integer((16 << 24) + 156), "I1156: Memory error trend");
		diagnosticCodesMap.put(new Integer((16 << 24) + 157), "I1157: Memory error event list");
		diagnosticCodesMap.put(new Integer((16 << 24) + 185), "I1185: Display backup done");
		diagnosticCodesMap.put(new Integer((16 << 24) + 186), "I1186: Restore via display done");
		diagnosticCodesMap.put(new Integer((16 << 24) + 187), "I1187: Settings downloaded with display");
		diagnosticCodesMap.put(new Integer((16 << 24) + 188), "I1188: Display data cleared");
		diagnosticCodesMap.put(new Integer((16 << 24) + 189), "I1189: Backup compared");
		diagnosticCodesMap.put(new Integer((16 << 24) + 256), "I1256: Display: access status changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 335), "I1335: Firmware changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 351), "I1351: Empty pipe detection adjustment failure");
		diagnosticCodesMap.put(new Integer((16 << 24) + 353), "I1353: Empty pipe detection adjustment Ok");
		diagnosticCodesMap.put(new Integer((16 << 24) + 361), "I1361: Wrong web server login");
		diagnosticCodesMap.put(new Integer((16 << 24) + 397), "I1397: Fieldbus: access status changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 398), "I1398: CDI: access status changed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 444), "I1444: Device verification passed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 445), "I1445: Device verification failed");
		diagnosticCodesMap.put(new Integer((16 << 24) + 457), "I1457: Failed:Measured error verification");
		diagnosticCodesMap.put(new Integer((16 << 24) + 459), "I1459: Failed: I/O module verification");
		diagnosticCodesMap.put(new Integer((16 << 24) + 461), "I1461: Failed: Sensor verification");
		diagnosticCodesMap.put(new Integer((16 << 24) + 462), "I1462: Failed: Sensor electronic module verific.");

		// The map is returned without wrapping. After this static initialization the class only
		// reads it, through getActualDiagnosticsString.
		return diagnosticCodesMap;
	}
}
