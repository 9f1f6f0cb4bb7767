Network {
ExternalID = 12,
Name = east,
OmcNumber = 400, end
}
