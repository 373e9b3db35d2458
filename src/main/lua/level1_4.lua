-- Folder 1, level 4: 2 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {2, 667, 214}, score = {2, 20, 40, 80, 4, 5}, clouds = 3,
	{2, 2.23, 2.01, 1.7, -2.07}, {3, 3.17, 2.79, 0.78, 0.84}}
