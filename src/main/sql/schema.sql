-- The tables and columns of the Fleet database that the driver app uses
CREATE TABLE Structure (
    StructureID INT PRIMARY KEY,
    ParentID INT NULL
);

CREATE TABLE Driver (
    DriverPinCDE INT PRIMARY KEY,
    DriverPIN VARCHAR(20),
    StructureID INT,
    Username VARCHAR(50),
    Password VARCHAR(50)
);

CREATE TABLE AssetRegistration (
    AssetNoCDE INT PRIMARY KEY,
    RegistrationNo VARCHAR(20),
    FleetNo VARCHAR(20),
    StructureID INT,
    TankSize INT
);

CREATE TABLE CheckListQuery (
    CheckCde INT PRIMARY KEY,
    ListCde INT,
    CheckList VARCHAR(200)
);

CREATE TABLE CheckAssetLink (
    AssetNoCde INT,
    ListCde INT
);

CREATE TABLE Logsheet (
    LogID INT IDENTITY(1,1) PRIMARY KEY,
    DriverPinCde INT,
    AssetNoCde INT,
    OpenOdo INT,
    DateOut DATETIME,
    CloseOdo INT NULL,
    DateBack DATETIME NULL,
    TimeBack DATETIME NULL
);

CREATE TABLE CheckListChecked (
    CheckedID INT IDENTITY(1,1) PRIMARY KEY,
    LogCde INT,
    CheckedItem INT,
    ListCde INT,
    CheckValue INT,
    Date DATETIME
);

CREATE TABLE IncidentDetail (
    DetailID INT IDENTITY(1,1) PRIMARY KEY,
    DepotStructureID INT,
    IncidentNo VARCHAR(20),
    DetailDate DATETIME,
    Comment VARCHAR(1000),
    CommentPinCDE INT
);

CREATE TABLE FuelVendor (
    VendorCDE INT PRIMARY KEY,
    Sitename VARCHAR(100),
    VendorStatCDE CHAR(1),
    OperatingHours VARCHAR(50),
    SiteArea VARCHAR(50),
    ProvinceDesc VARCHAR(50),
    Address01 VARCHAR(200),
    VendorTelNo VARCHAR(20),
    Latitude FLOAT,
    Longitude FLOAT,
    CrossBorder BIT
);

CREATE TABLE FuelOrder (
    FuelOrderNum INT PRIMARY KEY,
    OrderGenDate DATETIME,
    AssetNoCDE INT,
    VendorCDE INT NULL,
    DepotStructureID INT,
    OrderStatus INT,
    FullTank BIT,
    OrderQuantity INT NULL,
    VehicleQty DECIMAL(10,2) NULL,
    TrailerQty DECIMAL(10,2) NULL,
    VehicleOdo INT NULL,
    DriverPinCde INT NULL
);

CREATE TABLE LogsheetActivity (
    ActivityCde INT IDENTITY(1,1) PRIMARY KEY,
    Activity VARCHAR(50)
);

CREATE TABLE DriverLogsheetActivity (
    activityID INT IDENTITY(1,1) PRIMARY KEY,
    DriverID INT,
    Activity VARCHAR(50),
    Date DATETIME,
    AssetNoCde INT,
    Comment VARCHAR(1000),
    Odo VARCHAR(20),
    Volume VARCHAR(20)
);

CREATE TABLE LogisAllCity (
    CityCDE INT PRIMARY KEY,
    City VARCHAR(50)
);

CREATE TABLE LogisLHTripMain (
    LogisTransKey INT PRIMARY KEY,
    AssetNoCde INT,
    MeterClose INT NULL,
    ChangeDate DATETIME NULL
);

CREATE TABLE LogisLHLoads (
    LogisLHTripkey INT IDENTITY(1,1) PRIMARY KEY,
    LogisTransKey INT,
    LoadOrder VARCHAR(20),
    ClnFromCity INT,
    ClnToCity INT,
    ClnProposedLoadDate DATETIME,
    ClnLoadDate DATETIME NULL,
    ClnOffLoadDate DATETIME NULL,
    ClnOffLoadTime DATETIME NULL,
    MeterReading INT NULL,
    MeterClose INT NULL,
    LoadComment VARCHAR(200),
    LHStatCde INT,
    DateLoadDelivered DATETIME NULL,
    DateProcessed DATETIME NULL,
    LoadDoc VARCHAR(100) NULL,
    DocUserPinCde INT NULL,
    DocDate DATETIME NULL,
    UsersPinCDE INT NULL,
    ChangeDate DATETIME NULL,
    LoadDescription VARCHAR(200),
    FromAddress VARCHAR(200),
    ToAddress VARCHAR(200)
);
