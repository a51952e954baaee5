package app.validation

/**
 * An ISO 6346 container number as the driver types it: four capital letters (owner code and
 * category) then seven digits (serial number and check digit), e.g. "ABCU1234560".
 */
val containerNumberRegex = Regex("^[A-Z]{4}[0-9]{7}$")
