package currency;

/**
 * The currency settings of the configuration. The configuration keeps a field of this type; no
 * setting is read from it yet (the base currency is AppConfig's own, and amounts are converted at
 * the rates of the registered currency pairs, see MWInstrument.convertTo).
 */
public class CurrencySettings
{
}
