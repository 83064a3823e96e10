-- Stands in for the app's SQL Server database (the one SqlServerConnector reaches through JDBC and
-- the REST backend serves from). Runs on H2 in MSSQLServer mode (schema dbo, case-insensitive
-- text). Column names are spelled the way the app's SQL and the JSON readers spell them.
-- Reference ids are text with a prefix, as the app presets them: 'Body_TypeID_9', 'ColorID_13'.
-- An ad's Sale_Info_ID is 'AD_' + the number max_id answers.

-- Accounts. Create_Date is text: the app itself inserts a 'MM/dd/yyyy' string into it
-- (SignUpActivity), which SQL Server converts and H2 would refuse for a DATETIME column.
CREATE TABLE tbl_User (
    User_ID         INT IDENTITY(1,1) PRIMARY KEY,
    First_Name      NVARCHAR(100),
    Last_Name       NVARCHAR(100),
    Email           NVARCHAR(200),
    Password        NVARCHAR(200),
    Phone           NVARCHAR(30),
    Photo           NVARCHAR(260),
    Firebase_UserID NVARCHAR(128),
    Status          NVARCHAR(20) DEFAULT 'Active',
    Create_Date     NVARCHAR(30),
    Modified_Date   NVARCHAR(30)
);
CREATE INDEX ix_User_Email ON tbl_User (Email);
CREATE INDEX ix_User_Phone ON tbl_User (Phone);

CREATE TABLE tbl_City (
    City_ID       NVARCHAR(50) PRIMARY KEY,
    City_Name     NVARCHAR(100) NOT NULL UNIQUE,
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

CREATE TABLE dbo.tbl_Locality (
    Locality_ID   NVARCHAR(50) PRIMARY KEY,
    Locality_Name NVARCHAR(100) NOT NULL,
    City_ID       NVARCHAR(50) NOT NULL REFERENCES tbl_City (City_ID),
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

-- Vehicle_Type: 'Bike' or 'Car' (compared without case: the app sends Bike, bike, BIKE, Car, car).
CREATE TABLE tbl_Brand (
    Brand_ID      NVARCHAR(50) PRIMARY KEY,
    Brand_Name    NVARCHAR(100) NOT NULL,
    Vehicle_Type  NVARCHAR(20) NOT NULL,
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

CREATE TABLE tbl_Model (
    Model_ID      NVARCHAR(50) PRIMARY KEY,
    Model_Name    NVARCHAR(100) NOT NULL,
    Brand_ID      NVARCHAR(50) NOT NULL REFERENCES tbl_Brand (Brand_ID),
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

CREATE TABLE tbl_Variant (
    Variant_ID    NVARCHAR(50) PRIMARY KEY,
    Variant_Name  NVARCHAR(100) NOT NULL,
    Model_ID      NVARCHAR(50) NOT NULL REFERENCES tbl_Model (Model_ID),
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

CREATE TABLE tbl_Color (
    Color_ID      NVARCHAR(50) PRIMARY KEY,
    Color_Name    NVARCHAR(50) NOT NULL,
    Status        NVARCHAR(20) DEFAULT 'Active',
    Create_Date   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date DATETIME
);

CREATE TABLE tbl_Body_Type (
    Body_Type_ID   NVARCHAR(50) PRIMARY KEY,
    Body_Type_Name NVARCHAR(50) NOT NULL,
    Status         NVARCHAR(20) DEFAULT 'Active',
    Create_Date    DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date  DATETIME
);

-- One row per ad, as AdPostFifthLayout posts it to ad_post. Contact_City holds a City_ID; the
-- ids are not foreign keys because the app posts whatever its preferences hold ('None' variant).
CREATE TABLE tbl_Sale_Info (
    sln               INT IDENTITY(1,1) PRIMARY KEY,
    Sale_Info_ID      NVARCHAR(50) NOT NULL UNIQUE,
    User_ID           INT,
    Vehicle_Type      NVARCHAR(20),
    Brand_ID          NVARCHAR(50),
    Model_ID          NVARCHAR(50),
    Variant_ID        NVARCHAR(50),
    Color_ID          NVARCHAR(50),
    Body_Type_ID      NVARCHAR(50),
    Owner_Type        NVARCHAR(50),
    Fuel_Type         NVARCHAR(50),
    Mileage           NVARCHAR(50),
    KM_Driven         INT,
    Model_Year        INT,
    Price             DECIMAL(18, 2),
    Contact_City      NVARCHAR(50),
    Contact_Location  NVARCHAR(500),
    Contact_Full_Name NVARCHAR(200),
    Contact_Phone     NVARCHAR(30),
    Short_Description NVARCHAR(4000),
    Ad_Title          NVARCHAR(200),
    Key_Word          NVARCHAR(200),
    Ad_Views          INT DEFAULT 0,
    Status            NVARCHAR(20) DEFAULT 'Active',
    Create_Date       DATETIME DEFAULT CURRENT_TIMESTAMP,
    Modified_Date     DATETIME
);
CREATE INDEX ix_Sale_Info_User ON tbl_Sale_Info (User_ID);

-- The pictures of an ad: file names kept under <files dir>/Sale_Post/ by fileup.aspx.
CREATE TABLE tbl_Sale_Images (
    Image_ID     INT IDENTITY(1,1) PRIMARY KEY,
    Sale_Info_ID NVARCHAR(50) NOT NULL,
    Image_File   NVARCHAR(260) NOT NULL,
    Create_Date  DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE INDEX ix_Sale_Images_Sale ON tbl_Sale_Images (Sale_Info_ID);

-- Texts handed to the SMS gateway (api_http.php), one row per number.
CREATE TABLE tbl_Sms_Outbox (
    Sms_ID        INT IDENTITY(1,1) PRIMARY KEY,
    Phone         NVARCHAR(30) NOT NULL,
    Message_Text  NVARCHAR(4000) NOT NULL,
    Sender_ID     NVARCHAR(50),
    Route         NVARCHAR(20),
    Message_Type  NVARCHAR(20),
    Schedule_Time NVARCHAR(30),
    Sent_Date     DATETIME DEFAULT CURRENT_TIMESTAMP
);
