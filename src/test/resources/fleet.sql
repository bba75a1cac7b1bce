-- The tests' Fleet data: client 1 (depot 2) with driver 5 (john / secret) and vehicles 7 and 8; client 3 (depot 4) with vehicle 9
INSERT INTO Structure VALUES (1, NULL), (2, 1), (3, NULL), (4, 3);
INSERT INTO Driver VALUES (5, '1234', 1, 'john', 'secret');
INSERT INTO AssetRegistration VALUES (7, 'CA123', 'F7', 2, 300), (8, 'CA888', 'F8', 2, 300), (9, 'XY999', 'F9', 4, 300);
INSERT INTO CheckListQuery VALUES (11, 1, 'Tyres'), (12, 1, 'Lights'), (13, 1, 'Brakes');
INSERT INTO CheckAssetLink VALUES (7, 1);
INSERT INTO FuelVendor VALUES
    (1, 'Sasolburg Truck Stop', 'A', '24 hours', 'Sasolburg', 'Free State', '1 Main Road', '016 100 1000', -26.8, 27.8, 0),
    (2, 'Beitbridge Fuel', 'A', '06:00 - 22:00', 'Musina', 'Limpopo', '2 Border Road', '015 200 2000', -22.2, 30.0, 1),
    (3, 'Polokwane Depot', 'I', '08:00 - 17:00', 'Polokwane', 'Limpopo', '3 North Road', '015 300 3000', -23.9, 29.5, 0);
INSERT INTO FuelOrder (FuelOrderNum, OrderGenDate, AssetNoCDE, VendorCDE, DepotStructureID, OrderStatus, FullTank, OrderQuantity) VALUES
    (101, getdate(), 7, 1, 2, 0, 0, 200), (102, getdate(), 7, 2, 2, 0, 1, NULL),
    (103, getdate(), 7, 3, 2, 0, 0, 50), (104, getdate(), 7, 1, 2, 1, 0, 60), (105, getdate(), 8, 1, 2, 0, 0, 70);
INSERT INTO LogsheetActivity (Activity) VALUES ('Choose Logsheet Activity'), ('Stopped For Fuel'), ('Loading'), ('Offloading'), ('Waiting');
INSERT INTO LogisAllCity VALUES (1, 'Johannesburg'), (2, 'Durban');
INSERT INTO LogisLHTripMain (LogisTransKey, AssetNoCde) VALUES (50, 7);
INSERT INTO LogisLHLoads (LogisTransKey, LoadOrder, ClnFromCity, ClnToCity, ClnProposedLoadDate, LoadComment, LHStatCde, LoadDescription) VALUES
    (50, 'L100', 1, 2, getdate(), 'Fragile', 2, 'Steel pipes'), (50, 'L101', 2, 1, getdate(), NULL, 2, ''),
    (50, 'L102', 1, 2, getdate(), NULL, 3, 'Delivered already');
