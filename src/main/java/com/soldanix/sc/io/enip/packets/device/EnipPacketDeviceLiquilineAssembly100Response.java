package com.soldanix.sc.io.enip.packets.device;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.util.HashMap;

/**
 * The <b>EnipPacketDeviceLiquilineAssembly100Response</b> class represents a response from a
 * Liquiline device to an assembly 100 data request.
 * <p>
 * <h2>Assembly 100 format:</h2>
 * <table>
 * <tr>
 * <th>Offset</th>
 * <th>Name</th>
 * <th>Data Type</th>
 * <th>Value</th>
 * </tr>
 * <tr>
 * <td style="text-align:center;">0</td>
 * <td>HEADER</td>
 * <td>DINT</td>
 * <td>Error concerning internal communication of instruments or modules</td>
 * </tr>
 * <tr>
 * <td style="text-align:center;">4</td>
 * <td>DIAGNOSE_CODE</td>
 * <td>UINT</td>
 * <td>0 = no error
 * <br/>x = An error has occurred (refer to Liquiline Diagnose Code table)
 * </td>
 * </tr>
 * <tr>
 * <td style="text-align:center;">6</td>
 * <td>STATUS_SIGNAL</td>
 * <td>USINT</td>
 * <td>0 = Ok (The system detects no fault.)
 * <br/>1 = Failure: (Message of a diagnostics message with status signal ‘Failure’)
 * <br/>2 = Function Check (Message of a diagnostics message with status signal ‘Function
 * Check’)
 * <br/>4 = Maintenance (Message of a diagnostics message with status signal ‘Maintenance
 * required’)
 * <br/>8 = Out of Specification (Message of a diagnostics message with status signal ‘Out of
 * Specification’)
 * </td>
 * </tr>
 * <tr>
 * <td style="text-align:center;">7</td>
 * <td>CHANNEL</td>
 * <td>USINT</td>
 * <td>0 = Channel 1
 * <br/>1 = Channel 2
 * <br/>0xFF = Undefined
 * </td>
 * </tr>
 * <tr>
 * <td style="text-align:center;">8</td>
 * <td>AI_n_MEASURED_VALUE, AI_n_STATUS, AI_n_UNIT (n = 1..16)</td>
 * <td>Real, UINT, UINT</td>
 * <td>Measured Values</td>
 * </tr>
 * <tr>
 * <td style="text-align:center;">136</td>
 * <td>DI_n_VALUE, DI_n_STATUS (n = 1..8)</td>
 * <td>UINT, UINT</td>
 * <td>Digital input values</td>
 * </tr>
 * </table>
 * </p>
 *
 */
public class EnipPacketDeviceLiquilineAssembly100Response
{

    /**
     * The static map of diagnose codes to their corresponding strings.
     *
     */
    private static final HashMap DIAGNOSE_CODE_STRINGS = buildDiagnoseCodesMap();

    /**
     * The diagnose code string for unknown diagnose codes. Used as the default return value for
     * {@link #getDiagnoseCodeString}.
     *
     */
    private static final String DIAGNOSE_CODE_STRING_UNKNOWN = "Unknown";

    /**
     * The static map of status signals to their corresponding strings.
     *
     */
    private static final HashMap STATUS_SIGNAL_STRINGS = buildStatusSignalMap();

    /**
     * The status signal string for unknown status signals. Used as the default return value for
     * {@link #getStatusSignalString}.
     *
     */
    private static final String STATUS_SIGNAL_STRING_UNKNOWN = "Unknown";

    /**
     * The number of analog inputs. Used as an array size for the analog input data.
     *
     */
    private static final int AI_COUNT = 16;

    /**
     * The number of digital inputs. Used as an array size for the digital input data.
     *
     */
    private static final int DI_COUNT = 8;

    /**
     * The length of the value (measured value) for an analog input (in bytes).
     *
     */
    private static final int AI_VALUE_LENGTH = 4;

    /**
     * The length of the status for an analog input (in bytes).
     *
     */
    private static final int AI_STATUS_LENGTH = 2;

    /**
     * The length of the unit for an analog input (in bytes).
     *
     */
    private static final int AI_UNIT_LENGTH = 2;

    /**
     * The length of the value (read value) for a digital input (in bytes).
     *
     */
    private static final int DI_VALUE_LENGTH = 2;

    /**
     * The length of the status for a digital input (in bytes).
     *
     */
    private static final int DI_STATUS_LENGTH = 2;

    /**
     * The length of the header (in bytes).
     *
     */
    private static final int HEADER_LENGTH = 4;

    /**
     * The length of the diagnose code (in bytes).
     *
     */
    private static final int DIAGNOSE_CODE_LENGTH = 2;

    /**
     * The length of the status signal (in bytes).
     *
     */
    private static final int STATUS_SIGNAL_LENGTH = 1;

    /**
     * The length of the channel (in bytes).
     *
     */
    private static final int CHANNEL_LENGTH = 1;

    /**
     * The header.
     *
     */
    private final byte[] header;

    /**
     * The diagnose code.
     *
     */
    private final byte[] diagnoseCode;

    /**
     * The status signal.
     *
     */
    private final byte statusSignal;

    /**
     * The channel.
     *
     */
    private final byte channel;

    /**
     * The analog input values.
     *
     */
    private final byte[][] aiValue = new byte[AI_COUNT][];

    /**
     * The analog input statuses.
     *
     */
    private final byte[][] aiStatus = new byte[AI_COUNT][];

    /**
     * The analog input units.
     *
     */
    private final byte[][] aiUnit = new byte[AI_COUNT][];

    /**
     * The digital input values.
     *
     */
    private final byte[][] diValue = new byte[DI_COUNT][];

    /**
     * The digital input statuses.
     *
     */
    private final byte[][] diStatus = new byte[DI_COUNT][];

    /**
     * Instantiates a new <b>EnipPacketDeviceLiquilineAssembly100Response</b> instance, which is
     * built from the specified data.
     *
     * @param data <b>(byte[])</b> The data to build the response from.
     */
    public EnipPacketDeviceLiquilineAssembly100Response(byte[] data)
    {
        // Check for null data
        if (data == null)
        {
            // A null buffer is rejected up front, so every field is always filled once
            // construction succeeds.
            throw new IllegalArgumentException("Data cannot be null");
        }

        // Determine the expected size of the data
        int expectedSize = HEADER_LENGTH + DIAGNOSE_CODE_LENGTH + STATUS_SIGNAL_LENGTH +
                CHANNEL_LENGTH + (AI_VALUE_LENGTH + AI_STATUS_LENGTH + AI_UNIT_LENGTH) * AI_COUNT +
                (DI_VALUE_LENGTH + DI_STATUS_LENGTH) * DI_COUNT;

        // Check for invalid data length
        if (data.length != expectedSize)
        {
            // The length must match exactly: 4 + 2 + 1 + 1 + (4 + 2 + 2) * 16 + (2 + 2) * 8 = 168
            // bytes. A shorter buffer would make the copies below read past the end. A longer one
            // would mean the layout does not match, so both are rejected rather than parsed
            // partially.
            throw new IllegalArgumentException("Data length must be " + expectedSize +
                    " bytes, but was " + data.length + " bytes");
        }

        // Initialize data byte index
        int destinationStartIndex = 0;
        // Read cursor into the data. The steps below must stay in wire order: header, diagnose
        // code, status signal, channel, then the analog block, then the digital block. Each step
        // advances the cursor by exactly the field's length.
        int currentByte = 0;

        // Parse header
        header = new byte[HEADER_LENGTH];
        // Field arrays are always filled from their own index 0. Only the source position moves.
        System.arraycopy(data, currentByte, header, destinationStartIndex, HEADER_LENGTH);
        // After the header the cursor is 4. The diagnose code occupies bytes 4-5, the status
        // signal byte 6, and the channel byte 7.
        currentByte += HEADER_LENGTH;

        // Parse diagnose code
        diagnoseCode = new byte[DIAGNOSE_CODE_LENGTH];
        System.arraycopy(data, currentByte, diagnoseCode, destinationStartIndex,
                DIAGNOSE_CODE_LENGTH);
        currentByte += DIAGNOSE_CODE_LENGTH;

        // Parse status signal
        statusSignal = data[currentByte++];

        // Parse channel
        channel = data[currentByte++];

        // Parse analog inputs
        for (int x = 0; x < AI_COUNT; x++)
        {
            // Parse analog input value
            aiValue[x] = new byte[AI_VALUE_LENGTH];
            // The analog inputs are interleaved, not grouped by kind. Each input takes 8 bytes
            // (value, status, unit). Input x therefore starts at 8 + 8 * x, so input 0 is at 8 and
            // input 15 is at 128. Array index x holds AI_(x+1).
            System.arraycopy(data, currentByte, aiValue[x], destinationStartIndex, AI_VALUE_LENGTH);
            currentByte += AI_VALUE_LENGTH;

            // Parse analog input status
            aiStatus[x] = new byte[AI_STATUS_LENGTH];
            System.arraycopy(data, currentByte, aiStatus[x], destinationStartIndex,
                    AI_STATUS_LENGTH);
            currentByte += AI_STATUS_LENGTH;

            // Parse analog input unit
            aiUnit[x] = new byte[AI_UNIT_LENGTH];
            System.arraycopy(data, currentByte, aiUnit[x], destinationStartIndex, AI_UNIT_LENGTH);
            // After the last analog input the cursor is 8 + 8 * 16 = 136, which is where the
            // digital block begins.
            currentByte += AI_UNIT_LENGTH;
        }

        // Parse digital inputs
        for (int x = 0; x < DI_COUNT; x++)
        {
            // Parse digital input value
            diValue[x] = new byte[DI_VALUE_LENGTH];
            // Each digital input takes 4 bytes (value, status). Input x starts at 136 + 4 * x, and
            // the last one ends exactly at byte 168, the checked length. Array index x holds
            // DI_(x+1).
            System.arraycopy(data, currentByte, diValue[x], destinationStartIndex, DI_VALUE_LENGTH);
            currentByte += DI_VALUE_LENGTH;

            // Parse digital input status
            diStatus[x] = new byte[DI_STATUS_LENGTH];
            System.arraycopy(data, currentByte, diStatus[x], destinationStartIndex,
                    DI_STATUS_LENGTH);
            currentByte += DI_STATUS_LENGTH;
        }
    }

    /**
     * Gets the header as an integer.
     *
     * @return <b>(int)</b> The header.
     */
    public int getHeader()
    {
        // The four raw header bytes are combined in little-endian order into a signed int.
        return ByteUtilities.convertBytesToIntLittleEndian(header);
    }

    /**
     * Gets the diagnose code as a short.
     *
     * @return <b>(short)</b> The diagnose code.
     */
    public short getDiagnoseCode()
    {
        // The two bytes are read little-endian into a signed short. A code of 0x8000 or above
        // therefore comes back negative.
        return ByteUtilities.convertBytesToShortLittleEndian(diagnoseCode);
    }

    /**
     * Gets the diagnose code as a string.
     *
     * @return <b>(String)</b> The diagnose code as a string.
     */
    public String getDiagnoseCodeString()
    {
        // The short is widened to an Integer because the map keys are Integer. A Short key would
        // never equal them, and every lookup would miss. Codes of 0x8000 and above widen to
        // negative values, which have no entry.
        Integer diagnoseCode = new Integer(getDiagnoseCode());
        String diagnoseCodeString = (String) DIAGNOSE_CODE_STRINGS.get(diagnoseCode);
        // Any code without a map entry, including negative ones, falls back to "Unknown" instead
        // of returning null.
        if (diagnoseCodeString == null)
        {
            diagnoseCodeString = DIAGNOSE_CODE_STRING_UNKNOWN;
        }
        return diagnoseCodeString;
    }

    /**
     * Gets the status signal as a byte.
     *
     * @return <b>(byte)</b> The status signal.
     */
    public byte getStatusSignal()
    {
        return statusSignal;
    }

    /**
     * Gets the status signal as a string.
     *
     * @return <b>(String)</b> The status signal as a string.
     */
    public String getStatusSignalString()
    {
        // The byte is sign-extended when widened, so raw values 0x80-0xFF become negative and
        // always map to "Unknown". Only the exact values 0, 1, 2, 4 and 8 have entries. A value
        // combining signals, such as 3 (1 | 2), is not decoded bit by bit and also yields
        // "Unknown".
        Integer statusSignal = new Integer(getStatusSignal());
        String statusSignalString = (String) STATUS_SIGNAL_STRINGS.get(statusSignal);
        if (statusSignalString == null)
        {
            // Unlisted status values get the fixed fallback string rather than null.
            statusSignalString = STATUS_SIGNAL_STRING_UNKNOWN;
        }
        return statusSignalString;
    }

    /**
     * Gets the channel as a byte.
     *
     * @return <b>(byte)</b> The channel.
     */
    public byte getChannel()
    {
        // This is returned raw as a signed byte, so the undefined channel 0xFF reads as -1.
        return channel;
    }

    /**
     * Gets an analog input value as a float.
     *
     * @param index <b>(int)</b> The index of the analog input value to get.
     * @return <b>(float)</b> The analog input value.
     */
    public float getAiValue(int index)
    {
        // The index is zero-based, 0 to 15, with 0 meaning AI_1. It is checked here so the caller
        // gets a message naming the analog value rather than a bare array error.
        if (index < 0 || index >= AI_COUNT)
        {
            throw new IndexOutOfBoundsException(
                    "Analog input value index out of bounds: " + index);
        }
        // The four bytes are assembled little-endian into an int, and those bits are reinterpreted
        // as an IEEE 754 float, not converted numerically. For example, bytes 00 00 80 3F give
        // 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat(ByteUtilities.convertBytesToIntLittleEndian(aiValue[index]));
    }

    /**
     * Gets an analog input status as a short.
     *
     * @param index <b>(int)</b> The index of the analog input status to get.
     * @return <b>(short)</b> The analog input status.
     */
    public short getAiStatus(int index)
    {
        // Zero-based index, 0 to 15, the same range as the analog values.
        if (index < 0 || index >= AI_COUNT)
        {
            throw new IndexOutOfBoundsException(
                    "Analog input status index out of bounds: " + index);
        }
        // Read little-endian as a signed short, so status words of 0x8000 and above come back
        // negative.
        return ByteUtilities.convertBytesToShortLittleEndian(aiStatus[index]);
    }

    /**
     * Gets an analog input unit as a short.
     *
     * @param index <b>(int)</b> The index of the analog input unit to get.
     * @return <b>(short)</b> The analog input unit.
     */
    public short getAiUnit(int index)
    {
        // Zero-based index, 0 to 15, the same range as the analog values.
        if (index < 0 || index >= AI_COUNT)
        {
            throw new IndexOutOfBoundsException("Analog input unit index out of bounds: " + index);
        }
        // This is the raw unit code as a signed little-endian short. No lookup of unit names is
        // done here.
        return ByteUtilities.convertBytesToShortLittleEndian(aiUnit[index]);
    }

    /**
     * Gets a digital input value as a short.
     *
     * @param index <b>(int)</b> The index of the digital input value to get.
     * @return <b>(short)</b> The digital input value.
     */
    public short getDiValue(int index)
    {
        // Zero-based index, 0 to 7, with 0 meaning DI_1. The range is narrower than for the analog
        // inputs.
        if (index < 0 || index >= DI_COUNT)
        {
            throw new IndexOutOfBoundsException(
                    "Digital input value index out of bounds: " + index);
        }
        // Read little-endian as a signed short.
        return ByteUtilities.convertBytesToShortLittleEndian(diValue[index]);
    }

    /**
     * Gets a digital input status as a short.
     *
     * @param index <b>(int)</b> The index of the digital input status to get.
     * @return <b>(short)</b> The digital input status.
     */
    public short getDiStatus(int index)
    {
        // Zero-based index, 0 to 7.
        if (index < 0 || index >= DI_COUNT)
        {
            throw new IndexOutOfBoundsException(
                    "Digital input status index out of bounds: " + index);
        }
        // Read little-endian as a signed short.
        return ByteUtilities.convertBytesToShortLittleEndian(diStatus[index]);
    }

    /**
     * Builds the status signal map.
     *
     * @return <b>(HashMap)</b> The status signal map.
     */
    private static HashMap buildStatusSignalMap()
    {
        // Keys must be Integer objects so they match the lookup in getStatusSignalString. The
        // values are single flag values 1, 2, 4 and 8 plus 0 for Ok, and no combinations are
        // listed.
        HashMap statusSignalMap = new HashMap();
        // Each string carries its numeric value as a prefix, so the raw code stays visible in the
        // text.
        statusSignalMap.put(new Integer(0), "0: Ok");
        statusSignalMap.put(new Integer(1), "1: Failure");
        statusSignalMap.put(new Integer(2), "2: Function Check");
        statusSignalMap.put(new Integer(4), "4: Maintenance");
        statusSignalMap.put(new Integer(8), "8: Out of Specification");
        return statusSignalMap;
    }

    /**
     * Builds the diagnose codes map.
     *
     * @return <b>(HashMap)</b> The diagnose codes.
     */
    private static HashMap buildDiagnoseCodesMap()
    {
        // This is called from a static field initializer, so it runs once when the class loads and
        // must not depend on other static fields. Keys must be Integer objects to match the lookup
        // in getDiagnoseCodeString.
        HashMap diagnosticCodesMap = new HashMap();
        // Zero is the only code meaning no error. Every other listed code is a diagnostic.
        diagnosticCodesMap.put(new Integer(0), "0: No error");
        // Keys are the plain numeric part of the code. The letter prefix in the string, such as F,
        // M, C or S, is not part of the key. For example, F002 is stored under 2.
        diagnosticCodesMap.put(new Integer(2), "F002: Sensor unknown (Replace sensor)");
        diagnosticCodesMap.put(new Integer(4), "F004: Sensor problem (Replace sensor)");
        diagnosticCodesMap.put(new Integer(5), "F005: Sensor data (Sensor data invalid)");
        diagnosticCodesMap.put(new Integer(10),
                "F010: Sensor scanning (Wait for initialization to be finished)");
        diagnosticCodesMap.put(new Integer(12),
                "F012: Writing data (Could not write sensor data)");
        diagnosticCodesMap.put(new Integer(13),
                "F013: Sensor type (Replace sensor, making sure correct sensor type is used)");
        diagnosticCodesMap.put(new Integer(18),
                "F018: Sensor not ready (Sensor communication blocked)");
        diagnosticCodesMap.put(new Integer(22),
                "F022: Temp. sensor (Temperature sensor defective Replace sensor)");
        diagnosticCodesMap.put(new Integer(61),
                "F061: Sensor electr. (Sensor electronics defective Replace sensor)");
        // Some entries carry no remedy text in parentheses, and they are still returned as they
        // are.
        diagnosticCodesMap.put(new Integer(62), "F062: Sensor connect.");
        diagnosticCodesMap.put(new Integer(81),
                "F081: Initialization (Wait for initialization to be finished)");
        diagnosticCodesMap.put(new Integer(100), "F100: Sensor comm. (Sensor not communicating)");
        diagnosticCodesMap.put(new Integer(101), "F101: Sensor incompat.");
        diagnosticCodesMap.put(new Integer(102), "M102: Calib. Timer (Calibration interval elapsed.)");
        diagnosticCodesMap.put(new Integer(103),
                "M103: Calib. timer (Calibration interval will elapse soon.)");
        diagnosticCodesMap.put(new Integer(104), "M104: Calib. validity (Validity of last calibration expired.)");
        diagnosticCodesMap.put(new Integer(105),
                "M105: Calib. validity (Validity of last calibration will expire soon.)");
        diagnosticCodesMap.put(new Integer(106), "F106: Sensor TAG (Sensor has invalid tag or tag group)");
        diagnosticCodesMap.put(new Integer(107), "C107: Calib. active (Wait for calibration to be finished)");
        diagnosticCodesMap.put(new Integer(108),
                "M108: Sterilization (Specified number of sterilizations will soon be reached.)");
        diagnosticCodesMap.put(new Integer(109),
                "M109: Sterilizat. cap (Specified number of sterilizations for the cap is reached.)");
        diagnosticCodesMap.put(new Integer(110),
                "F110: Channel init. (Initialization of channel failed, operation is not possible)");
        diagnosticCodesMap.put(new Integer(114),
                "M114: Temp. offset high (Calibration alarm: Limit values for temperature offset exceeded)");
        diagnosticCodesMap.put(new Integer(115),
                "M115: Temp. offset low (Calibration alarm: Limit values for temperature offset exceeded)");
        diagnosticCodesMap.put(new Integer(116),
                "M116: Temp. slope high (Calibration alarm: Limit values for temperature slope exceeded)");
        diagnosticCodesMap.put(new Integer(117),
                "M117: Temp. slope low (Calibration alarm: Limit values for temperature slope exceeded)");
        diagnosticCodesMap.put(new Integer(118),
                "F118: Sensor glass (Glass breakage warning, impedance of pH glass too low)");
        diagnosticCodesMap.put(new Integer(119),
                "M119: Sensor check (Glass breakage warning, impedance of pH glass too low)");
        diagnosticCodesMap.put(new Integer(120),
                "F120: Sensor reference (Reference warning, impedance of reference too low)");
        diagnosticCodesMap.put(new Integer(121),
                "M121: Sensor reference (Reference warning, impedance of reference too low)");
        diagnosticCodesMap.put(new Integer(122),
                "F122: Sensor glass (Impedance limit values exceeded/undershot) ");
        diagnosticCodesMap.put(new Integer(123),
                "M123: Sensor glass (Impedance limit values exceeded/undershot) ");
        diagnosticCodesMap.put(new Integer(124),
                "M124: Sensor glass (Impedance limit values exceeded/undershot) ");
        diagnosticCodesMap.put(new Integer(125),
                "F125: Sensor glass (Impedance limit values exceeded/undershot) ");
        diagnosticCodesMap.put(new Integer(126),
                "M126: Sensor check (Sensor condition check (SCC), poor sensor condition)");
        diagnosticCodesMap.put(new Integer(127),
                "M127: Sensor check (Sensor condition check (SCC), adequate sensor condition)");
        diagnosticCodesMap.put(new Integer(128), "F128: Sensor leakage (ISFET leak current alarm)");
        diagnosticCodesMap.put(new Integer(129), "F129: Sensor leakage (ISFET leak current warning)");
        diagnosticCodesMap.put(new Integer(130), "F130: Sensor supply (Poor sensor power supply)");
        diagnosticCodesMap.put(new Integer(131),
                "M131: Sensor calib. (Limit values for sensor relaxation time (fluorescence decay time))");
        diagnosticCodesMap.put(new Integer(132),
                "M132: Sensor calib. (Limit values for sensor relaxation time (fluorescence decay time))");
        diagnosticCodesMap.put(new Integer(133), "F133: Sensor signal (No signal (fluorescence decay))");
        diagnosticCodesMap.put(new Integer(134), "M134: Sensor signal (Low signal amplitude.)");
        diagnosticCodesMap.put(new Integer(135), "S135: Sensor temp. (Temperature outside specification)");
        // Distinct codes can share identical text, so the returned string alone does not always
        // identify a single code. The prefix number does.
        diagnosticCodesMap.put(new Integer(136), "S136: Sensor temp. (Temperature outside specification)");
        diagnosticCodesMap.put(new Integer(137), "F137: Sensor LED (Sensor LED: no voltage)");
        diagnosticCodesMap.put(new Integer(138), "F138: Sensor LED (Sensor LED: no power)");
        diagnosticCodesMap.put(new Integer(140), "F140: Sensor check (Sensor range errors)");
        diagnosticCodesMap.put(new Integer(141), "F141: Polarization (Polarization warning)");
        diagnosticCodesMap.put(new Integer(142), "F142: Sensor signal (No conductivity displayed)");
        diagnosticCodesMap.put(new Integer(143), "F143: Sensor check (Sensor self-test error)");
        diagnosticCodesMap.put(new Integer(144), "S144: Cond. out of rng (Conductivity outside the measuring range)");
        diagnosticCodesMap.put(new Integer(146), "S146: Sensor temp. (Temperature outside specification)");
        diagnosticCodesMap.put(new Integer(147), "F147: Sensor check (Coil transmission current too high)");
        diagnosticCodesMap.put(new Integer(148), "F148: Sensor check (Coil transmission current too low)");
        diagnosticCodesMap.put(new Integer(149), "F149: Sensor LED (Sensor LED error)");
        diagnosticCodesMap.put(new Integer(151), "F151: Sensor buildup (Coating, high amount of fouling)");
        diagnosticCodesMap.put(new Integer(152), "M152: Sensor data (No calibration data Perform air set calibration)");
        diagnosticCodesMap.put(new Integer(153), "F153: Sensor failure (Sensor strobe lamp defective)");
        diagnosticCodesMap.put(new Integer(154), "M154: Sensor data (Factory calibration is used)");
        diagnosticCodesMap.put(new Integer(155),
                "F155: Sensor failure (Sensor defective, Error with analog evaluation)");
        diagnosticCodesMap.put(new Integer(156), "M156: organ. pollution (Excessive organic fouling)");
        diagnosticCodesMap.put(new Integer(157), "M157: Filter change (Optical filter must be replaced)");
        diagnosticCodesMap.put(new Integer(158), "F158: Sensor check (Invalid measured value)");
        diagnosticCodesMap.put(new Integer(159), "F159: Sensor check (Uncertain measured value)");
        diagnosticCodesMap.put(new Integer(160), "F160: Sensor data (No calibration data)");
        diagnosticCodesMap.put(new Integer(161), "F161: Filter change (Filter change necessary)");
        diagnosticCodesMap.put(new Integer(162), "M162: Install.factor (Installation factor exceeded/undershot, alarm)");
        diagnosticCodesMap.put(new Integer(163), "M163: Install.factor Installation factor exceeded/undershot, alarm)");
        diagnosticCodesMap.put(new Integer(164),
                "M164: Sensor data (No temperature calibration data, Factory calibration is used)");
        diagnosticCodesMap.put(new Integer(168), "S168: Polarization (Polarization warning)");
        diagnosticCodesMap.put(new Integer(169), "M169: Operating time (Operating hours, conc. > 200 mg/l)");
        diagnosticCodesMap.put(new Integer(170), "M170: Operating time (Operating hours, conc. < 50 mg/l)");
        diagnosticCodesMap.put(new Integer(171), "M171: Lamp change (Need to change lamp)");
        diagnosticCodesMap.put(new Integer(172), "F172: Echo lost (Echo signal lost)");
        diagnosticCodesMap.put(new Integer(173), "F173: Sludge level (Incorrect interface measurement)");
        diagnosticCodesMap.put(new Integer(174), "F174: Turbid. failure (Incorrect turbidity measurement)");
        diagnosticCodesMap.put(new Integer(175), "F175: Wiper failure (Wiper not working)");
        diagnosticCodesMap.put(new Integer(176), "M176: Operating time (Operating hours > 100 nA)");
        diagnosticCodesMap.put(new Integer(177), "M177: Operating time (Operating hours > 20 nA)");
        diagnosticCodesMap.put(new Integer(178), "M178: Operating time (Operating hours > 15 \u02daC)");
        diagnosticCodesMap.put(new Integer(179), "M179: Operating time (Operating hours > 300 mV)");
        diagnosticCodesMap.put(new Integer(180), "M180: Operating time (Operating hours < -300 mV)");
        diagnosticCodesMap.put(new Integer(181), "M181: Operating time (Operating hours < 25 \u03bcS)");
        diagnosticCodesMap.put(new Integer(182), "M182: Operating time (Operating hours > 40 \u03bcS)");
        diagnosticCodesMap.put(new Integer(183), "M183: Operating time (Operating hours > 10 nA (COS51D))");
        diagnosticCodesMap.put(new Integer(184), "M184: Operating time (Operating hours > 30 nA (COS22D))");
        diagnosticCodesMap.put(new Integer(185), "M185: Operating time (Operating hours > 40 nA (COS51D))");
        diagnosticCodesMap.put(new Integer(186), "M186: Operating time (Operating hours > 160 nA (COS22D))");
        diagnosticCodesMap.put(new Integer(187), "M187: Operating time (Operating hours > 80 \u02daC, 100 nS/cm)");
        diagnosticCodesMap.put(new Integer(188), "M188: Operating time (Operating hours < 5 \u02daC)");
        diagnosticCodesMap.put(new Integer(189), "M189: Operating time (Operating hours > 5 \u02daC)");
        diagnosticCodesMap.put(new Integer(190), "M190: Operating time (Operating hours > 25 \u02daC)");
        diagnosticCodesMap.put(new Integer(191), "M191: Operating time (Operating hours > 30 \u02daC)");
        diagnosticCodesMap.put(new Integer(192), "M192: Operating time (Operating hours > 40 \u02daC)");
        diagnosticCodesMap.put(new Integer(193), "M193: Operating time (Operating hours > 80 \u02daC)");
        diagnosticCodesMap.put(new Integer(194), "M194: Operating time (Operating hours > 100 \u02daC)");
        diagnosticCodesMap.put(new Integer(195), "M195: Operating time (Operating hours > 120 \u02daC)");
        diagnosticCodesMap.put(new Integer(196), "M196: Operating time (Operating hours > 125 \u02daC)");
        diagnosticCodesMap.put(new Integer(197), "M197: Operating time (Operating hours > 140 \u02daC)");
        diagnosticCodesMap.put(new Integer(198), "M198: Operating time (Operating hours > 150 \u02daC)");
        diagnosticCodesMap.put(new Integer(199), "M199: Operating time (Total operating hours)");
        // The listed codes are sparse, and gaps such as 200 to 214 have no entry, so those codes
        // read as "Unknown".
        diagnosticCodesMap.put(new Integer(215), "C215: Simul. active (Simulation active)");
        diagnosticCodesMap.put(new Integer(408), "M408: Calib. aborted (Calibration aborted)");
        diagnosticCodesMap.put(new Integer(500),
                "M500: Sensor calib. (Calibration aborted, main measured value fluctuates)");
        diagnosticCodesMap.put(new Integer(501),
                "M501: Sensor calib. (Calibration aborted, temperature measured value fluctuates)");
        diagnosticCodesMap.put(new Integer(505), "M505: Sensor calib. (Max. zero point warning)");
        diagnosticCodesMap.put(new Integer(507), "M507: Sensor calib. (Min. zero point warning)");
        diagnosticCodesMap.put(new Integer(509), "M509: Sensor calib. (Min. slope warning)");
        diagnosticCodesMap.put(new Integer(511), "M511: Sensor calib. (Max. slope warning)");
        diagnosticCodesMap.put(new Integer(513), "M513: Zero Warn (Zero point warning)");
        diagnosticCodesMap.put(new Integer(515), "M515: Sensor calib. (Max. operating point warning)");
        diagnosticCodesMap.put(new Integer(517), "M517: Sensor calib. (Min. operating point warning)");
        diagnosticCodesMap.put(new Integer(518), "M518: Sensor calib. (Delta slope warning)");
        diagnosticCodesMap.put(new Integer(520), "M520: Sensor calib. (Delta zero point warning)");
        diagnosticCodesMap.put(new Integer(522), "M522: Sensor calib. (Delta operating point warning)");
        diagnosticCodesMap.put(new Integer(523),
                "M523: Sensor calib. (Invalid cell constant, max./min. value or lower/upper warning value reached)");
        diagnosticCodesMap.put(new Integer(524),
                "M524: Sensor calib. (Invalid cell constant, max./min. value or lower/upper warning value reached)");
        diagnosticCodesMap.put(new Integer(526),
                "M526: Sensor calib. (Invalid cell constant, max./min. value or lower/upper warning value reached)");
        diagnosticCodesMap.put(new Integer(528),
                "M528: Sensor calib. (Invalid cell constant, max./min. value or lower/upper warning value reached)");
        diagnosticCodesMap.put(new Integer(534),
                "M534: Sensor calib. (Set limit for electrolyte consumption is reached)");
        diagnosticCodesMap.put(new Integer(535), "M535: Sensor check (Specified number of cap calibrations is reached)");
        diagnosticCodesMap.put(new Integer(550),
                "S550: Process temp. (Process temperature above/below concentration table)");
        diagnosticCodesMap.put(new Integer(551),
                "S551: Process temp. (Process temperature above/below concentration table)");
        diagnosticCodesMap.put(new Integer(552),
                "S552: Process conduc. (Process conductivity above/below concentration table)");
        diagnosticCodesMap.put(new Integer(553),
                "S553: Process conduc. (Process conductivity above/below concentration table)");
        diagnosticCodesMap.put(new Integer(554),
                "S554: Process conc. (Process concentration above/below concentration table)");
        diagnosticCodesMap.put(new Integer(555),
                "S555: Process concent. (Process concentration above/below concentration table)");
        diagnosticCodesMap.put(new Integer(556),
                "S556: Process temp. (Process temperature above/below compensation table)");
        diagnosticCodesMap.put(new Integer(557),
                "S557: Process temp. (Process temperature above/below compensation table)");
        diagnosticCodesMap.put(new Integer(558),
                "S558: Process conduc. (Process compensation above/below compensation table)");
        diagnosticCodesMap.put(new Integer(559),
                "S559: Process conduc. (Process compensation above/below compensation table)");
        diagnosticCodesMap.put(new Integer(560),
                "S560: Proc.cond.comp (Conductivity compensation above/below compensation table)");
        diagnosticCodesMap.put(new Integer(561),
                "S561: Proc.cond.comp (Conductivity compensation above/below compensation table)");
        diagnosticCodesMap.put(new Integer(720), "M720: Membrane change (Replacement of the membrane cap necessary)");
        diagnosticCodesMap.put(new Integer(722), "F722: Sensor reference (Alarm: Reference membrane impedance too low)");
        diagnosticCodesMap.put(new Integer(723),
                "M723: Sensor reference (Warning: Reference membrane impedance too low)");
        diagnosticCodesMap.put(new Integer(724),
                "F724: Sensor reference (Alarm: Reference membrane impedance too high)");
        diagnosticCodesMap.put(new Integer(725),
                "M725: Sensor reference (Alarm: Reference membrane impedance too high)");
        diagnosticCodesMap.put(new Integer(771),
                "F771: Lamp change (Lamp change alarm. Configured operating hours have been reached.)");
        diagnosticCodesMap.put(new Integer(841), "S841: Operating range (Process value outside operational range)");
        diagnosticCodesMap.put(new Integer(842), "S842: Process value (Process limit value exceeded/undershot)");
        diagnosticCodesMap.put(new Integer(843), "S843: Process value (Process limit value exceeded/undershot)");
        diagnosticCodesMap.put(new Integer(844), "S844: Process value (Measured value outside specified range)");
        diagnosticCodesMap.put(new Integer(904), "F904: Process check (Stagnating measuring signal)");
        diagnosticCodesMap.put(new Integer(914), "M914: USP/ EP alarm (USP limit values exceeded. Check process.)");
        diagnosticCodesMap.put(new Integer(915), "M915: USP / EP warning (USP limit values exceeded. Check process.)");
        diagnosticCodesMap.put(new Integer(934), "S934: Process temp. (Process temperature high)");
        diagnosticCodesMap.put(new Integer(935), "S935: Process temp. (Process temperature low)");
        diagnosticCodesMap.put(new Integer(942), "S942: Process value (Process value high)");
        diagnosticCodesMap.put(new Integer(943), "S943: Process value (Process value low)");
        diagnosticCodesMap.put(new Integer(944), "S944: Sensor range (Measurement at the margin of sensor's dynamic range)");
        diagnosticCodesMap.put(new Integer(983), "F983: Sensor ISE check (Electrode or membrane defective)");
        diagnosticCodesMap.put(new Integer(984), "S984: Process temp. (Temperature outside specification)");
        diagnosticCodesMap.put(new Integer(985), "F985: Sensor Interface (Sensor interface error)");
        diagnosticCodesMap.put(new Integer(987), "M987: Calib. req. (Electrode change, Calibration required)");
        // The map is filled once and then only read, by the two string getters.
        return diagnosticCodesMap;
    }
}
